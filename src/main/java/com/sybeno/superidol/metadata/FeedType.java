/*
 * Names the kinds of feed items: content, vote, support, join and comment.
 */
package com.sybeno.superidol.metadata;

public enum FeedType {
	content, vote, support, join, comment;
}
