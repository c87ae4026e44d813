// Stand-in for the platform's EntryProp: an entry (rows of a child type) of an entity type.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.DynamicObjectType;
import kd.bos.dataentity.metadata.DynamicProperty;

public class EntryProp extends DynamicProperty {
    private final DynamicObjectType itemType;

    public EntryProp(String name, String caption, DynamicObjectType itemType) {
        super(name, caption, "entry", null, null);
        this.itemType = itemType;
    }

    public DynamicObjectType getItemType() {
        return itemType;
    }
}
