package com.galsano.sdca.Model;

/**
 * One session line of an amenity, such as a caption "Timing" with its data. aid names the amenity
 * that the session belongs to.
 */
public class AmenitiesSessionPOJO {
    int aid;
    int tid;
    String captionname;
    String captiondata;

    public AmenitiesSessionPOJO(int aid, int tid, String captionname, String captiondata) {
        this.aid = aid;
        this.tid = tid;
        this.captionname = captionname;
        this.captiondata = captiondata;
    }

    public int getAid() {
        return aid;
    }

    public String getCaptionname() {
        return captionname;
    }

    public String getCaptiondata() {
        return captiondata;
    }
}
