/*
 * Agreement container. Its MetadataId is kept as raw property text, and a numeric field stays 0
 * until set.
 */
package com.alsator.p865.valueObjects;

public class ContainerAgreement extends ContainerBase {
    private int _metadataId;

    public String getMetadataIdString() {
        return getPropertyValue("MetadataId");
    }

    public int getMetadataId() {
        return _metadataId;
    }

    public void setMetadataId(int metadataId) {
        _metadataId = metadataId;
    }
}
