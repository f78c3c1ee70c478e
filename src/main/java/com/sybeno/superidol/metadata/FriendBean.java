/*
 * Holds one friend entry read from a Json record: its own "_id" and, unless the nested "friend"
 * object is empty, an Idol built from it. Equality compares the idols by name first and then by
 * id, and hashCode is kept consistent with that.
 */
package com.sybeno.superidol.metadata;

import com.sybeno.superidol.base.Json;

import java.io.Serializable;

public class FriendBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id;
	public Idol idol;

	public FriendBean(Json jo) {
		id = jo.getString("_id");
		Json idol_jo = jo.getJson("friend");
		// An empty friend object leaves idol null, and equals then returns false for this bean
		// against any bean, itself included.
		if (idol_jo.getLength() == 0) this.idol = null;
		else
		this.idol = new Idol(idol_jo);
	}
	public FriendBean(){}

	@Override
	public boolean equals(Object o) {
		if(o instanceof FriendBean){
			FriendBean friendBean = (FriendBean)o;
			if(idol == null || friendBean.idol == null){
				return false;
			}else if(idol.name != null && idol.name.equals(friendBean.idol.name))
				return true;
			else if(idol.id != null && idol.id.equals(friendBean.idol.id))
				return true;				
		}
		return false;
	}

	@Override
	public int hashCode() {
		// equals matches on either the idol name or the id, so every bean that can equal another shares one hash.
		if(idol != null){
			if(idol.name != null || idol.id != null)
				return FriendBean.class.hashCode();
		}
		
		return super.hashCode();
	}
	
	

}
