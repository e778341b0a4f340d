/*
 * Express company option whose selection is stored as the string "1" or "0" and whose toString
 * shows companyName.
 */
package com.allerel.obj;

public class Express extends SimpleBaseSelect {

    private String companyId;
    private String companyName;
    private String isSelected;

    public String getCompanyId() {
        return companyId;
    }

    @Override
    public boolean isSelected() {
        // Any value other than "1", null included, reads as unselected.
        return "1".equals(isSelected);
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    /**
     * Overrides the base name setter to write companyName.
     */
    @Override
    public void setName(String companyName) {
        this.companyName = companyName;
    }

    @Override
    public void setSelected(boolean select) {
        this.isSelected = select ? "1" : "0";
    }

    @Override
    public String toString() {
        return companyName;
    }

}
