/*
 * Describes a tappable region on an issue page, stored by ORMLite and handed to the PDF overlay
 * code through Overlayable. The stored corners x1, y1, x2, y2 keep the units the parser writes,
 * and the four corner getters turn them into fractions of a fixed 709 by 1389 page. getOverlayType
 * picks the shape from the target: "_link" gives a size-capped icon centred on the box, and any
 * other target gives a rectangle covering the box.
 */
package de.galvetix.okm.db.entities;

import android.graphics.PointF;

import by.alretia.catalog.pdf.overlay.Overlayable;
import by.alretia.catalog.pdf.overlay.PageOverlayType;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.util.List;

public class Overlay implements Serializable, Overlayable {

    private static final long serialVersionUID = 9029153188138368317L;

    /**
     * Cap on the distance from the box centre to each icon edge, in stored units.
     */
    private static final int MAX_SIZE_ICON_OVERLAY = 40;

    /**
     * Divisors that turn horizontal and vertical coordinates into fractions of the page.
     */
    private static final int PDF_WIDTH = 709;
    private static final int PDF_HEIGHT = 1389;

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private String type;

    @DatabaseField
    private String target;

    @DatabaseField
    private String url;

    @DatabaseField
    private float x1;

    @DatabaseField
    private float y1;

    @DatabaseField
    private float x2;

    @DatabaseField
    private float y2;

    private String iconPath;

    @DatabaseField
    private String overlayExternalId;

    /**
     * Must be set before create, because the column is declared not null.
     */
    @DatabaseField(foreign = true, canBeNull = false)
    private Page page;

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public int getId() {
        return id;
    }

    public Page getPage() {
        return page;
    }

    public void setPage(Page page) {
        this.page = page;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setX1(float x1) {
        this.x1 = x1;
    }

    public void setY1(float y1) {
        this.y1 = y1;
    }

    public void setX2(float x2) {
        this.x2 = x2;
    }

    public void setY2(float y2) {
        this.y2 = y2;
    }

    // Coordinates are normalized to the PDF page size; icon overlays are centered and limited in size.
    @Override
    public float getX1() {
        // The icon half-size is min(40, shorter side of the box). Example: x1=100, x2=200, y1=300,
        // y2=340 gives half-size 40 and centre x 150, so getX1 is 110/709 ≈ 0.155; as a rectangle
        // it would be 100/709 ≈ 0.141.
        return (getOverlayType() == PageOverlayType.IconNoScalable ? ((((x1 + x2) / 2.0f) - Math.min(
                MAX_SIZE_ICON_OVERLAY, Math.min(x2 - x1, y2 - y1))) / PDF_WIDTH) : (x1 / PDF_WIDTH));
    }

    @Override
    public float getY1() {
        // Vertical counterpart of getX1, divided by the page height; the example box has centre y
        // 320, so this gives 280/1389 ≈ 0.202.
        return (getOverlayType() == PageOverlayType.IconNoScalable ? ((((y1 + y2) / 2.0f) - Math.min(
                MAX_SIZE_ICON_OVERLAY, Math.min(x2 - x1, y2 - y1))) / PDF_HEIGHT) : (y1 / PDF_HEIGHT));
    }

    @Override
    public float getX2() {
        // Centre plus half-size; the example gives 190/709 ≈ 0.268.
        return (getOverlayType() == PageOverlayType.IconNoScalable ? ((((x1 + x2) / 2.0f) + Math.min(
                MAX_SIZE_ICON_OVERLAY, Math.min(x2 - x1, y2 - y1))) / PDF_WIDTH) : (x2 / PDF_WIDTH));
    }

    @Override
    public float getY2() {
        // The example gives 360/1389 ≈ 0.259, so the icon reaches 40 units above and below the
        // centre although the box is only 40 high.
        return (getOverlayType() == PageOverlayType.IconNoScalable ? ((((y1 + y2) / 2.0f) + Math.min(
                MAX_SIZE_ICON_OVERLAY, Math.min(x2 - x1, y2 - y1))) / PDF_HEIGHT) : (y2 / PDF_HEIGHT));
    }

    @Override
    public List<PointF> getAngles() {
        return null;
    }

    @Override
    public String getIconPath() {
        return iconPath;
    }

    @Override
    public PageOverlayType getOverlayType() {
        // The comparison ignores case; a null target throws NullPointerException here and
        // therefore in every corner getter.
        return (getTarget().equalsIgnoreCase("_link") ? PageOverlayType.IconNoScalable : PageOverlayType.Rectangle);
    }

    public String getOverlayExternalId() {
        return overlayExternalId;
    }

    public void setOverlayExternalId(String overlayExternalId) {
        this.overlayExternalId = overlayExternalId;
    }

}
