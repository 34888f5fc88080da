/*
 * Maps a numeric document type to its display label, such as 3 to "Purchase Order".
 */
package com.gardavik.constants;

public enum DocumentType {
    REQUISITION(1, "Requisition"),
    INDENT(2, "Indent"),
    PO(3, "Purchase Order"),
    MRN(4, "MRN"),
    DIESEL(5, "Issue Slip"),
    PERMISSIONS_CHANGED(6, "Permission Changed");
    
    private int code;
    private String label;

    private DocumentType(int code, String label) {
        this.code = code;
        this.label = label;
    }

    /**
     * An unknown type returns an empty string rather than null.
     */
    public static String labelFor(int type) {
        for (DocumentType documentType : values()) {
            if (documentType.code == type) {
                return documentType.label;
            }
        }
        return "";
    }
}
