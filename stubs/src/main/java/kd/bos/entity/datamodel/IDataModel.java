// Stand-in for the platform's data model interface: what plug-ins read and write on a form's data.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.DynamicObjectType;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public interface IDataModel {
    Object getValue(String key);

    Object getValue(String key, int row);

    void setValue(String key, Object value);

    void setValue(String key, Object value, int row);

    int createNewEntryRow(String entry);

    void deleteEntryData(String entry);

    DynamicObjectCollection getEntryEntity(String entry);

    DynamicObject getEntryRowEntity(String entry, int row);

    int getEntryRowCount(String entry);

    IDataEntityProperty getProperty(String key);

    DynamicObjectType getDataEntityType();

    DynamicObject getDataEntity();

    boolean isDataChanged();

    void setDataChanged(boolean changed);

    boolean isDataLoaded();

    void beginInit();

    void endInit();
}
