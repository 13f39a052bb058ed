/*
 * Maps one share option under a toolbar button: the button as a foreign key and its type, saved as
 * the enum constant's name, so the button must be stored first to have an id.
 */
package de.galvetix.okm.db.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import de.galvetix.okm.db.masterdata.ToolbarShareButtonType;

@DatabaseTable
public class ToolbarShareEntry {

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
