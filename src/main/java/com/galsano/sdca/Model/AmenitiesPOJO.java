/*
 * Holds one amenity record: an integer id, a category name, a name, an image string, member and
 * non-member fees kept as text, and a list of untyped items. The constructor sets every field at
 * once, and each field has a plain getter and setter; the item list is stored by reference, so
 * changes made through getLst are seen by any other holder of the same list.
 */
package com.galsano.sdca.Model;

import java.util.ArrayList;

public class AmenitiesPOJO {
    int aid;
    String acatagoryname;
    String aname;
    String aimages;
    /**
     * Both fees are strings, so no numeric parsing, formatting or arithmetic happens in this
     * class.
     */
    String memberfees;
    String nonmemberfees;
    /**
     * Comes from the constructor's items argument; its element type is Object, so readers must
     * cast each element themselves.
     */
    ArrayList<Object> lst;

    public AmenitiesPOJO(int aid, String acatagoryname, String aname, String aimages, String memberfees, String nonmemberfees,ArrayList<Object> items) {
        this.aid = aid;
        this.acatagoryname = acatagoryname;
        this.aname = aname;
        this.aimages = aimages;
        this.memberfees = memberfees;
        this.nonmemberfees = nonmemberfees;
        this.lst = items;
    }

    public ArrayList<Object> getLst() {
        return lst;
    }
    public void setLst(ArrayList<Object> aitems) {
        this.lst = aitems;
    }

    public int getAid() {
        return aid;
    }

    public void setAid(int aid) {
        this.aid = aid;
    }

    public String getAcatagoryname() {
        return acatagoryname;
    }

    public void setAcatagoryname(String acatagoryname) {
        this.acatagoryname = acatagoryname;
    }

    public String getAname() {
        return aname;
    }

    public void setAname(String aname) {
        this.aname = aname;
    }

    public String getAimages() {
        return aimages;
    }

    public void setAimages(String aimages) {
        this.aimages = aimages;
    }

    public String getMemberfees() {
        return memberfees;
    }

    public void setMemberfees(String memberfees) {
        this.memberfees = memberfees;
    }

    public String getNonmemberfees() {
        return nonmemberfees;
    }

    public void setNonmemberfees(String nonmemberfees) {
        this.nonmemberfees = nonmemberfees;
    }
}
