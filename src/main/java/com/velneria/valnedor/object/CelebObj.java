/*
 * Holds one celeb entry; the six-argument constructor sets every field except checked, which stays
 * false.
 */
package com.velneria.valnedor.object;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape, and any field change
 * breaks reading older serialized copies.
 */
public class CelebObj implements Serializable{
	public int id =0;
	public String name="";
	public String image_url="";
	public int member_id=0;
	public boolean checked = false;
	public String profile = "";
	public String designation = "";
	public CelebObj(){

	}
	public CelebObj(int id, String name, String image_url,int member_id, String profile, String designation){
		this.id=id;
		this.name=name;
		this.image_url=image_url;
		this.member_id=member_id;
		this.profile = profile;
		this.designation = designation;
	}
}
