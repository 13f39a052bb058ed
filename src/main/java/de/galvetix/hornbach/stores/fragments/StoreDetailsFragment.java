/*
 * Shows one store's address, contact lines, opening hours and a static map image, and offers a
 * route from a given location to the store. newInstance packs the store and the start location
 * into the arguments, and init reads them back, fills the views and loads the map through
 * ImageLoader. The route button checks the start location and the network before passing four
 * coordinates to StoresMapActivity.showMapRoute.
 */
package de.galvetix.hornbach.stores.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import by.alretia.android.common.fonts.CustomFontTextView;
import by.alretia.android.common.utils.LogUtils;
import by.alretia.android.common.utils.UIUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.galvetix.hornbach.HornbachConstants;
import de.galvetix.hornbach.R;
import de.galvetix.hornbach.db.entities.StoreEntity;
import de.galvetix.hornbach.stores.LocationPoint;
import de.galvetix.hornbach.stores.activities.StoresMapActivity;
import de.galvetix.hornbach.utils.NetworkUtils;

import java.util.regex.Pattern;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * Fragment Store Details
 * Shows a selected store details
 */

@EFragment(R.layout.store_description)
public class StoreDetailsFragment extends Fragment {

    public static final String TAG = LogUtils.makeLogTag(StoreDetailsFragment.class);

    /**
     * May be null when no start location was passed; storeRoute treats that case as no GPS.
     */
    private LocationPoint selectLocation;

    private StoreEntity currentStore;

    protected ImageLoader imageLoader = ImageLoader.getInstance();

    @ViewById
    CustomFontTextView storeName;

    @ViewById
    CustomFontTextView storeStreet;

    @ViewById
    CustomFontTextView storeCity;

    @ViewById
    CustomFontTextView storePhone;

    @ViewById
    CustomFontTextView storeFax;

    @ViewById
    CustomFontTextView storeEmail;

    @ViewById
    LinearLayout storeShopHours;

    @ViewById
    Button storeRoute;

    @ViewById
    ImageView mapPicture;

    @ViewById
    CustomFontTextView storeDetailsLabel;

    @ViewById
    ScrollView mainLayout;


    /**
     * Both values are stored as Serializable. Creating the fragment through here is what lets init
     * find them.
     */
    public static StoreDetailsFragment newInstance(StoreEntity item, LocationPoint selectLocation) {
        StoreDetailsFragment f = new StoreDetailsFragment_();
        Bundle args = new Bundle();
        args.putSerializable(HornbachConstants.Extra.STORE, item);
        args.putSerializable(HornbachConstants.Extra.LOCATION, selectLocation);
        f.setArguments(args);

        return f;
    }

    @AfterViews
    void init() {

        Bundle args = getArguments();
        currentStore = (StoreEntity) args.getSerializable(HornbachConstants.Extra.STORE);
        selectLocation = (LocationPoint) args.getSerializable(HornbachConstants.Extra.LOCATION);

        // Replaces one fixed word in exact case only; other spellings stay as stored.
        storeName.setText(currentStore.getName().replace("Hornbach", "HORNBACH"));
        storeStreet.setText(currentStore.getStreet());
        storeCity.setText(currentStore.getZipCode() + " " + currentStore.getCity());
        // Always filled from getPhone and getTelefax, whether or not the extra block below runs.
        storePhone.setText("Tel.: " + currentStore.getPhone() + ", Fax: "
                + currentStore.getTelefax());

        // getDurchwahl must not return null. When the phone or Durchwahl lacks the dashes
        // getPhoneFax expects, substring throws, the exception is logged, and storeFax keeps its
        // layout text while still being made visible.
        if (!currentStore.getDurchwahl().isEmpty()) {
            try {
                storeFax.setText(getPhoneFax());
            } catch (Exception ex) {
                LogUtils.LOGE(TAG, ex.getMessage(), ex);
            }
            storeEmail.setText(currentStore.getEmail());
            storeDetailsLabel.setVisibility(View.VISIBLE);
            storeFax.setVisibility(View.VISIBLE);
            storeEmail.setVisibility(View.VISIBLE);
        }

        showOpeningTimes();

        String mapPictureVal = "";

        // Tablets get a smaller image at zoom 15, and other devices 500x330 at zoom 16.
        if (UIUtils.isHoneycombTablet(getActivity())) {
            mapPictureVal = "&zoom=15&size=300x200";
        } else {
            mapPictureVal = "&zoom=16&size=500x330";
        }

        // For example, lat 49.5 and long 8.4 give "49.5,8.4", which is used as both the map centre
        // and the marker; "%7C" is the URL-encoded "|" that separates the marker style from its
        // position.
        String coordinate = currentStore.getLatitude() + "," + currentStore.getLongitude();
        String mapUrl = "http://maps.googleapis.com/maps/api/staticmap?center="
                + coordinate + mapPictureVal + "&maptype=roadmap&markers=color:red%7C"
                + coordinate + "&sensor=false";
        imageLoader.displayImage(mapUrl, mapPicture);

        mainLayout.setBackgroundResource(UIUtils.isHoneycombTablet(getActivity()) ? R.drawable.bg_search_tablet : android.R.color.white);
    }

    /**
     * Clears the container first, so calling it again does not stack duplicate rows, then adds
     * three rows: the weekday range, Friday and Saturday, each followed by the hours string.
     */
    private void showOpeningTimes() {
        storeShopHours.removeAllViews();

        TextView textViewMoFr = new TextView(getActivity());
        textViewMoFr.setText(getString(R.string.monday) + ".-" + getString(R.string.thursday) + ". "
                + currentStore.getTimeMondayFriday() + " " + getString(R.string.hours));
        storeShopHours.addView(textViewMoFr);

        TextView textViewFr = new TextView(getActivity());
        textViewFr.setText(getString(R.string.friday) + ". "
                + currentStore.getTimeFriday() + " " + getString(R.string.hours));
        storeShopHours.addView(textViewFr);

        TextView textViewSa = new TextView(getActivity());
        textViewSa.setText(getString(R.string.saturday) + ". "
                + currentStore.getTimeSaturday() + " " + getString(R.string.hours));
        storeShopHours.addView(textViewSa);

    }

    /**
     * Takes the phone number up to its first "-" and appends two dash segments from Durchwahl. For
     * example, phone "06221-3000" with Durchwahl "-100-200" gives "Tel.: 06221-100, Fax:
     * 06221-200".
     */
    private CharSequence getPhoneFax() {
        String durchWahl = currentStore.getDurchwahl();
        String baseStr = currentStore.getPhone().substring(0, currentStore.getPhone().indexOf("-"));
        String phone = getThreeNumberFromString(durchWahl);
        // Pattern.quote makes the segment match literally; removing it lets the next call find the
        // second dash.
        durchWahl = durchWahl.replaceFirst(Pattern.quote(phone), "");
        String fax = getThreeNumberFromString(durchWahl);
        return "Tel.: " + baseStr + phone + ", Fax: " + baseStr + fax;
    }

    /**
     * Returns the first "-" plus the three characters after it. It throws when there is no dash
     * (start index -1) or when fewer than three characters follow the dash.
     */
    private String getThreeNumberFromString(String string) {
        return string.substring(string.indexOf("-"), string.indexOf("-") + 4);
    }

    @Click
    void storeRoute() {

        // A position of exactly 0,0 is treated the same as having no start location.
        boolean isUnavailableGPS = (selectLocation == null || (selectLocation.getLatitude() == 0 && selectLocation.getLongitude() == 0));

        if (isUnavailableGPS) {
            showAlertMessage(R.string.alert_message_gps_unavailable);
        } else if (!NetworkUtils.isInternetAvailable(getActivity())) {
            showAlertMessage(R.string.dialog_message_no_internet_connection);
        } else {
            // The order is start lat, start lon, store lat, store lon.
            double[] latLon = new double[4];
            latLon[0] = selectLocation.getLatitude();
            latLon[1] = selectLocation.getLongitude();

            latLon[2] = currentStore.getLatitude();
            latLon[3] = currentStore.getLongitude();
            ((StoresMapActivity) getActivity()).showMapRoute(latLon);
        }
    }

    /**
     * Shared by both checks in storeRoute: the title string is fixed and only the message changes.
     */
    public void showAlertMessage(int idStringResource) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.alert_title_gps_unavailable))
                .setMessage(getString(idStringResource))
                .setCancelable(true)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
