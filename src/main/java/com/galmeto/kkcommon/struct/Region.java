/*
 * Float rectangle tagged with a uid and an index that starts at -1.
 */
package com.galmeto.kkcommon.struct;

public class Region{
	public int uid;	
	public float x;
	public float y;
	public float width;
	public float height;
	public int index = -1;
	
	/**
	 * Two Regions are equal when their uids match, whatever their geometry. For any other object
	 * it falls back to identity.
	 */
	public boolean equals(Object r){
		if (r instanceof Region){
			return ((Region)r).uid == this.uid;
		}
		return super.equals(r);
	}
	
	public String toString(){
		StringBuilder sb = new StringBuilder("Region: { ");
		sb.append("uid : ").append(uid).append(", ");
		sb.append("x : ").append(x).append(", ");
		sb.append("y : ").append(y).append(", ");
		sb.append("w : ").append(width).append(", ");
		sb.append("h : ").append(height);
		sb.append(" }");
		return sb.toString();
	}
}
