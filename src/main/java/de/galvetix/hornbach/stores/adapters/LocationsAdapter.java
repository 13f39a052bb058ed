/*
 * Uses the platform one-TextView row layout, so ArrayAdapter fills each row from toString(); the
 * given list is the adapter's backing list, so add and remove change it.
 */
package de.galvetix.hornbach.stores.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import de.galvetix.hornbach.db.entities.LocationEntity;

import java.util.List;

/**
 * Lists locations as "zip city" (LocationEntity.toString()).
 */
public class LocationsAdapter extends ArrayAdapter<LocationEntity> {

    public LocationsAdapter(Context context, List<LocationEntity> items) {
        super(context, android.R.layout.simple_list_item_1, items);
    }
}
