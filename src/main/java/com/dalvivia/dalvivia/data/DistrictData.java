/*
 * Holds one district's basic record; the constructor starts with an empty name, status 1, parent
 * -1 and no descendants.
 */
package com.dalvivia.dalvivia.data;

//区域基础信息
public class DistrictData {
    public int id;
    public int type;
    public String name;

    public int status;
    public int parent;
    public int descendantNumber;

    public DistrictData() {
        name = new String();
        status = 1;
        parent = -1;
        descendantNumber = 0;
    }
}
