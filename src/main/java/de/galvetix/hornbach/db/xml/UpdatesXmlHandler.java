/*
 * Parses a plist that lists the available updates for each region and hands them to
 * UpdateRegionListHelper. The root dict's "available_updates" entry is a dict whose keys are
 * region keys and whose values are arrays of dicts holding id, type and zip_url. One RegionUpdate
 * is built per key, the accumulated list goes to updateRegionList, and an empty Bundle is
 * returned.
 */
package de.galvetix.hornbach.db.xml;

import android.os.Bundle;

import by.alretia.android.common.worker.ProgressTracker;
import by.alretia.android.common.xml.XmlHandler;

import com.longevitysoft.android.xml.plist.PListXMLHandler;
import com.longevitysoft.android.xml.plist.PListXMLParser;
import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PList;
import com.longevitysoft.android.xml.plist.domain.PListObject;

import de.galvetix.hornbach.utils.UpdateRegionListHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.xmlpull.v1.XmlPullParserException;

public class UpdatesXmlHandler implements XmlHandler {

    private static final String AVAILABLE_UPDATES = "available_updates";
    private static final String ID = "id";
    private static final String TYPE = "type";
    private static final String ZIP_URL = "zip_url";
    /**
     * Created once per handler and only appended to by parse; the synchronized wrapper guards
     * single add and get calls, not iteration.
     */
    private List<RegionUpdate> regionUpdateList;

    public UpdatesXmlHandler() {
        regionUpdateList = Collections.synchronizedList(new ArrayList<RegionUpdate>());
    }

    @Override
    public Bundle parse(InputStream xmlStream, Bundle arguments) throws XmlPullParserException, IOException {
        // Delegates with a fresh tracker, so both entry points share the same parsing path.
        return parse(xmlStream, new ProgressTracker(), arguments);
    }

    @Override
    public Bundle parse(InputStream xmlStream, ProgressTracker tracker, Bundle arguments) throws XmlPullParserException,
            IOException {
        PListXMLParser parser = new PListXMLParser();
        parser.setHandler(new PListXMLHandler());
        parser.parse(xmlStream);
        PList actualPList = ((PListXMLHandler) parser.getHandler()).getPlist();
        Dict root = (Dict) actualPList.getRootElement();
        Dict updates = (Dict) root.getPlistObject(AVAILABLE_UPDATES);
        Set<String> keySet = updates.getConfigMap().keySet();
        for (String key : keySet) {
            RegionUpdate regionUpdate = new RegionUpdate(key);
            Array regionUpdateProps = (Array) updates.getConfigMap().get(key);
            // Every dict overwrites the same three fields, so the last dict wins: with two dicts
            // whose ids are 1 then 2, the id ends up 2.
            for (PListObject plistObj : regionUpdateProps) {
                Dict dict = (Dict) plistObj;

                String id = dict.getString(ID).getValue();
                regionUpdate.setId(id);
                String type = dict.getString(TYPE).getValue();
                regionUpdate.setType(type);
                String zipUrl = dict.getString(ZIP_URL).getValue();
                regionUpdate.setZipUrl(zipUrl);
            }
            // A key whose array is empty still adds an entry, with id, type and zipUrl left null.
            regionUpdateList.add(regionUpdate);
        }
        UpdateRegionListHelper updateRegionListHelper = new UpdateRegionListHelper(regionUpdateList);
        updateRegionListHelper.updateRegionList();
        // An empty Bundle is returned rather than null.
        return new Bundle();
    }

}
