/*
 * Maps one toolbar button of an issue's settings: its settings row as a foreign key and its type,
 * saved as the enum constant's name. IssueSettingsXmlHandler builds these while parsing.
 */
package de.galvetix.okm.db.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import de.galvetix.okm.db.masterdata.ToolbarButtonType;

@DatabaseTable
public class ToolbarButton {

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(foreign = true)
    private IssueSettings issueSettings;

    @DatabaseField(dataType = DataType.ENUM_STRING)
    private ToolbarButtonType type;

    public void setIssueSettings(IssueSettings issueSettings) {
        this.issueSettings = issueSettings;
    }

    public void setType(ToolbarButtonType type) {
        this.type = type;
    }
}
