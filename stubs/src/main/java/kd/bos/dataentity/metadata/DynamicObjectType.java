// Stand-in for the platform's DynamicObjectType: an entity (or entry row) type with its properties.
package kd.bos.dataentity.metadata;

import java.util.List;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.property.EntryProp;

public class DynamicObjectType {
    private final String name;
    private final String mainOrg;
    private final String table;
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();

    public DynamicObjectType(String name, String mainOrg, String table) {
        this.name = name;
        this.mainOrg = mainOrg;
        this.table = table;
    }

    public String getName() {
        return name;
    }

    public String getMainOrg() {
        return mainOrg;
    }

    public String getTable() {
        return table == null ? name : table;
    }

    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    public DynamicProperty getProperty(String name) {
        return (DynamicProperty) properties.get(name);
    }

    public DynamicObject newObject() {
        return new DynamicObject(this);
    }

    public List<EntryProp> getEntries() {
        return properties.stream().filter(EntryProp.class::isInstance).map(EntryProp.class::cast).toList();
    }
}
