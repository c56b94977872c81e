/*
 * Holds seven on/off notification settings, all false until the constructor sets them.
 */
package com.velneria.valnedor.object;

public class SettingObj {
	public boolean followme_status = false;
	public boolean newjfmdeal_status = false;
    public boolean newpublicdeal_status= false;
	public boolean sendmegift_status = false;
    public boolean commentafterme_status=false;
    public boolean new8dayssays_status=false;
    public boolean likeorcommentmypost_status=false;

    /**
     * Parameter order differs from field order: new8dayssays comes first and followme fourth.
     * Since all seven are booleans, a call in the wrong order still compiles.
     */
    public SettingObj(boolean new8dayssays,boolean newpublicdeal,boolean newjfmdeal, boolean followme, boolean sendmegift, boolean likelcommentmypost,
            boolean commentafterme) {

        new8dayssays_status=new8dayssays;
        newpublicdeal_status=newpublicdeal;
        newjfmdeal_status = newjfmdeal;
        followme_status = followme;
        sendmegift_status = sendmegift;
        likeorcommentmypost_status=likelcommentmypost;
        commentafterme_status=commentafterme;
	}
}
