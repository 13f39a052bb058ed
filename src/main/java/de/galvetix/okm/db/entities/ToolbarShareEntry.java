package de.galvetix.okm.db.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import de.galvetix.okm.db.masterdata.ToolbarShareButtonType;

import java.io.Serializable;

@DatabaseTable
public class ToolbarShareEntry implements Serializable {

    private static final long serialVersionUID = 3094611876455271830L;

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(foreign = true)
    private ToolbarButton toolbarButton;

    @DatabaseField(dataType = DataType.ENUM_STRING)
    private ToolbarShareButtonType type;

    public void setToolbarButton(ToolbarButton toolbarButton) {
        this.toolbarButton = toolbarButton;
    }

    public void setType(ToolbarShareButtonType type) {
        this.type = type;
    }
}
