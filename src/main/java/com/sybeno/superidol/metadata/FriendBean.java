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
		// An empty "friend" object leaves idol null, and equals then reports this bean unequal to
		// every FriendBean, itself included.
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
		// Hashes by idol name first, then by id, the same order equals compares them.
		if(idol != null){
			if(idol.name != null)
				return idol.name.hashCode();
			else if(idol.id != null)
				return idol.id.hashCode();
		}
		
		return super.hashCode();
	}
	
	

}
