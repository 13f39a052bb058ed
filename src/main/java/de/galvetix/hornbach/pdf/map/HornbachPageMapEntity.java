package de.galvetix.hornbach.pdf.map;

import by.alretia.catalog.pdf.map.PageMapEntity;
import by.alretia.catalog.pdf.overlay.Overlayable;

import com.j256.ormlite.dao.ForeignCollection;

import de.galvetix.okm.db.entities.Overlay;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Page entry whose overlays come from a lazily read ORMLite foreign collection, each stamped with
 * this static overlay icon path.
 */
public class HornbachPageMapEntity extends PageMapEntity {

    private ForeignCollection<Overlay> foreignOverlays;

    private String iconPath;

    public HornbachPageMapEntity(int id, String filePath, int pageIndex, String iconPath) {
        super(id, filePath, pageIndex);
        this.iconPath = iconPath;
    }

    @Nullable
    @Override
    public List<Overlayable> getOverlays() {
        // Built once on first call: later calls return the cached list, so overlays added to the
        // foreign collection afterwards are not picked up. Returns null when no foreign collection
        // was set.
        if (overlays == null && foreignOverlays != null) {
            overlays = new ArrayList<Overlayable>();
            for (Overlay overlay : foreignOverlays) {
                // Mutates the shared Overlay objects so they render with this icon.
                overlay.setIconPath(iconPath);
                overlays.add(overlay);
            }
        }
        return overlays;
    }

    public void setForeignOverlays(ForeignCollection<Overlay> foreignOverlays) {
        this.foreignOverlays = foreignOverlays;
    }
}
