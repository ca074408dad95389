package com.mitaria.callactions.object;

/**
 * A blocked number of the block list, stored as JSON with Gson. Two contacts are equal when their
 * numbers are equal, so the list keeps a number once.
 */
public class Contact {
    private String name;
    private String number;
    private String type;

    public Contact() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Contact)) {
            return false;
        }
        String other = ((Contact) o).number;
        return number == null ? other == null : number.equals(other);
    }

    @Override
    public int hashCode() {
        return number == null ? 0 : number.hashCode();
    }
}
