/*
 * Holds one FAMILY row: a local row id, a family id and a user id, that user's role number and
 * default flag, and several descriptive text fields. FamilyDao builds it through the ten-argument
 * constructor, whose parameters follow the table's column order. FamilyDao also fills and reads it
 * through the setters and getters.
 */
package com.branoro.msmartsdk.common.content;

/**
 * Entity mapped to table "FAMILY": 家庭（每个成员一行）.
 */
public class Family implements java.io.Serializable {

    /**
     * Local primary key. It is null until FamilyDao inserts the row and copies the rowid back.
     */
    private Long id;
    /**
     * Nullable. The table has no unique constraint on FAMILY_ID, so several rows can carry the
     * same family_id with different user_id values.
     */
    private Long family_id;
    private Long user_id;
    /**
     * Primitive int stored in a NOT NULL column; it is 0 when never set.
     */
    private int role_id;
    /**
     * Stored as 1 or 0, and any non-zero value read back counts as true.
     */
    private boolean is_default;
    private String family_name;
    private String family_description;
    private String family_address;
    private String family_coordinate;
    private String family_number;

    public Family() {
    }

    /**
     * Arguments must stay in column order, because FamilyDao.readEntity passes cursor columns to
     * this constructor positionally.
     */
    public Family(Long id, Long family_id, Long user_id, int role_id, boolean is_default, String family_name, String family_description, String family_address, String family_coordinate, String family_number) {
        this.id = id;
        this.family_id = family_id;
        this.user_id = user_id;
        this.role_id = role_id;
        this.is_default = is_default;
        this.family_name = family_name;
        this.family_description = family_description;
        this.family_address = family_address;
        this.family_coordinate = family_coordinate;
        this.family_number = family_number;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getFamily_id() {
        return family_id;
    }

    public void setFamily_id(Long family_id) {
        this.family_id = family_id;
    }

    public Long getUser_id() {
        return user_id;
    }

    public void setUser_id(Long user_id) {
        this.user_id = user_id;
    }

    public int getRole_id() {
        return role_id;
    }

    public void setRole_id(int role_id) {
        this.role_id = role_id;
    }

    public boolean getIs_default() {
        return is_default;
    }

    public void setIs_default(boolean is_default) {
        this.is_default = is_default;
    }

    public String getFamily_name() {
        return family_name;
    }

    public void setFamily_name(String family_name) {
        this.family_name = family_name;
    }

    public String getFamily_description() {
        return family_description;
    }

    public void setFamily_description(String family_description) {
        this.family_description = family_description;
    }

    public String getFamily_address() {
        return family_address;
    }

    public void setFamily_address(String family_address) {
        this.family_address = family_address;
    }

    public String getFamily_coordinate() {
        return family_coordinate;
    }

    public void setFamily_coordinate(String family_coordinate) {
        this.family_coordinate = family_coordinate;
    }

    public String getFamily_number() {
        return family_number;
    }

    public void setFamily_number(String family_number) {
        this.family_number = family_number;
    }
}
