/*
 * Shows one station's details: name, address, phone, opening hours, a favourite toggle, a route
 * button, a rating bar, a promotions gallery, and stacked fuel and amenity tiles. The station
 * comes from setStation before the view is built, or, after the system rebuilds the fragment, from
 * the ID saved in onSaveInstanceState and looked up in onCreate. onCreateView binds every widget
 * field, registers the fragment with MainActivity as its current middle page, and then setUpView
 * fills each section from the station and from database lists, hiding sections that have no data.
 * Taps hand off to MainActivity for routing, feedback, promotions and Facebook posting, while
 * onShareButtonClick offers a small share menu built from the installed apps.
 */
package com.solmevex.caltexstationlocator.StationDetails;

import Analytic.AnalyticController;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmevex.caltexstationlocator.Amenity;
import com.solmevex.caltexstationlocator.Constant;
import com.solmevex.caltexstationlocator.DatabaseController;
import com.solmevex.caltexstationlocator.Fuel;
import com.solmevex.caltexstationlocator.MainActivity;
import com.solmevex.caltexstationlocator.Promotion;
import com.solmevex.caltexstationlocator.R;
import com.solmevex.caltexstationlocator.Station;
import com.solmevex.caltexstationlocator.Utility;
import com.solmevex.zmrklibrary.androidzmrkimagesync.ZMRKLog;
import com.solmevex.zmrklibrary.androidzmrkimagesync.ZMRKAsyncDLImageView;
import com.solmevex.zmrklibrary.androidzmrkimagesync.ZMRKAsyncDLImageViewDelegate;
import com.solmevex.zmrklibrary.zmrkdatasync.ZMRKCoreDataManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Both callback interfaces are implemented with empty bodies; thumbnail results are handled by the
 * per-tile delegates created in setUpFuel, and promotion taps by the gallery's item-click
 * listener.
 */
public class StationDetailFragment extends Fragment implements ZMRKAsyncDLImageViewDelegate, GalleryPromotionItemDelegate
{

    /**
     * Tag passed to every ZMRKLog call in this class.
     */
    public final static String LOG_TAG = "StationDetailFragment";

    public RelativeLayout addToFavouriteContainer;
    public ImageView addToFavouriteImageView;
    public TextView addToFavouriteTextView;

    public RelativeLayout routeContainer;
    public ImageView routeImageView;
    public TextView routeTextView;

    public RelativeLayout ratingContainer;
    public RatingBar ratingBar;

    public RelativeLayout promotionContainer;
    public Gallery promotionGallery;

    public RelativeLayout fuelContainer;

    public RelativeLayout amenityContainer;

    public RelativeLayout addressContainer;

    public AutoResizeTextView addressTextView;

    public AutoResizeTextView nameTextView;

    public RelativeLayout phoneContainer;
    public TextView phoneTextView;

    public RelativeLayout openingHourContainer;
    public TextView openingHoursTextView;

    /**
     * Assigned in onCreateView from getActivity() and then used by every set-up method and click
     * handler, so none of them may run before onCreateView.
     */
    public MainActivity parentActivity = null;

    /**
     * Written by the gallery's item-selected listener and read by its item-click listener, so that
     * only a tap on the currently selected item opens a promotion.
     */
    public int selectedGalleryPosition = 0;

    /**
     * Every set-up method dereferences this, so it must be supplied by setStation or restored in
     * onCreate before onCreateView runs; onSaveInstanceState also reads its ID.
     */
    private Station station = null;

    /**
     * Only stores the reference; the widgets read it when onCreateView runs, so calling this after
     * the view exists does not refresh what is shown.
     */
    public void setStation(Station station)
    {
        this.station = station;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Built anew by the system after a restart, the fragment finds its station by its ID.
        if (station == null && savedInstanceState != null)
        {
            // A restored ID is used only when setStation was not called first, because of the null
            // check on station.
            station = DatabaseController.getStationWithID(savedInstanceState.getLong("stationID"));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Same key that onCreate reads back; station must be non-null at this point because its ID
        // is read directly.
        outState.putLong("stationID", station.getStationID());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        if(station != null)
        {
            // Fires each time the view is created, not once per station, and is skipped when no
            // station is set.
            AnalyticController.addAnalyticsStationDetailView(station.getStationID());
        }

        RelativeLayout rootView = (RelativeLayout) inflater.inflate(R.layout.station_detail_fragment, container, false);

        // The cast requires the host to be MainActivity; it must come before setParentActivityPage
        // and setUpView, which both use parentActivity.
        parentActivity = (MainActivity) getActivity();

        setParentActivityPage();

        addToFavouriteContainer = (RelativeLayout) rootView.findViewById(R.id.station_detail_favourite_container);
        addToFavouriteImageView = (ImageView) rootView.findViewById(R.id.station_detail_favourite_imageview);
        addToFavouriteTextView = (TextView) rootView.findViewById(R.id.station_detail_favourite_textview);

        routeContainer = (RelativeLayout) rootView.findViewById(R.id.station_detail_route_container);
        routeImageView = (ImageView) rootView.findViewById(R.id.station_detail_route_imageview);
        routeTextView = (TextView) rootView.findViewById(R.id.station_detail_route_textview);

        ratingContainer = (RelativeLayout) rootView.findViewById(R.id.station_detail_rating_container);
        ratingBar = (RatingBar) rootView.findViewById(R.id.station_detail_rating_bar);

        promotionContainer = (RelativeLayout) rootView.findViewById(R.id.station_detail_promotion_containter);
        promotionGallery = (Gallery) rootView.findViewById(R.id.station_detail_promotion_gallery);

        fuelContainer = (RelativeLayout) rootView.findViewById(R.id.station_detail_fuel_containter);

        amenityContainer = (RelativeLayout) rootView.findViewById(R.id.station_detail_amenity_containter);

        addressContainer = (RelativeLayout) rootView.findViewById(R.id.station_detail_address_containter);
        addressTextView =  (AutoResizeTextView) rootView.findViewById(R.id.station_detail_address_textview);

        nameTextView = (AutoResizeTextView) rootView.findViewById(R.id.station_detail_name_textview);

        phoneContainer = (RelativeLayout) rootView.findViewById(R.id.station_detail_phone_containter);
        phoneTextView =  (TextView) rootView.findViewById(R.id.station_detail_phone_textview);

        openingHourContainer = (RelativeLayout) rootView.findViewById(R.id.station_detail_opening_hour_containter);
        openingHoursTextView = (TextView) rootView.findViewById(R.id.station_detail_opening_hour_textview);

        // Must follow all the findViewById lookups above, since each set-up step writes into those
        // fields.
        setUpView();

        parentActivity.pushMiddleViewUp();

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }



    /**
     * Records the detail view as the activity's current sub-page and middle fragment, so
     * MainActivity's state reflects this page whenever the view is rebuilt.
     */
    public void setParentActivityPage()
    {
        parentActivity.currentSubPage = MainActivity.MAIN_ACTIVITY_SUBPAGE.STATION_DETAIL_VIEW;
        parentActivity.currentMiddleFragment = this;

    }


    /**
     * Each step fills one section independently and hides its own container when it has nothing to
     * show, so the order only affects when the analytics and database calls happen.
     */
    public void setUpView()
    {
        setUpStationName();
        setUpStationInfo();
        setUpRouteButton();
        setUpFavouriteButton();
        setUpFeedback();
        setUpPromotion();
        setUpFuel();
        setUpAmenity();
    }

    public void setUpStationName()
    {
        String name = station.getStationName();
        nameTextView.setText(name);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Minimum size is 11 dp in pixels, passed to setMinTextSize; at density 2.0 that is 22 px.
        float fontMinPixel = 11 * metrics.density;
        nameTextView.setMinTextSize(fontMinPixel);
    }

    public void setUpStationInfo()
    {
        String address = Utility.generateStationAddressForStationDetails(station);
        addressTextView.setText(address);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Address floor is 10 dp, so at density 1.5 the value passed is 15 px.
        float fontMinPixel = 10 * metrics.density;
        addressTextView.setMinTextSize(fontMinPixel);


        //set up phone number
        if(station.getPhoneNumber() != null && station.getPhoneNumber().length() != 0 )
        {
            phoneTextView.setText(station.getPhoneNumber());

            // The click listener is attached only when a number exists; a null or empty number
            // hides the whole phone row instead.
            phoneContainer.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    AnalyticController.addAnalyticsCallStation();

                    String phoneNumber = station.getPhoneNumber();
                    // The stored number goes through Utility.getCallingPhoneNumber before it is
                    // appended to the tel: scheme, and that result is what gets logged and
                    // dialled.
                    String phoneNumberToCall = Utility.getCallingPhoneNumber(phoneNumber);
                    ZMRKLog.e(LOG_TAG, phoneNumberToCall);

                    String phoneNumberUri = "tel:" + phoneNumberToCall;

                    // ACTION_CALL starts the call directly instead of opening the dialler, which
                    // on Android needs the CALL_PHONE permission.
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    callIntent.setData(Uri.parse(phoneNumberUri));

                    startActivity(callIntent);
                }
            });
        }
        else
        {
            phoneContainer.setVisibility(View.GONE);
        }

        // Same null-or-empty rule as the phone row: an empty string hides the opening-hours
        // container.
        if(station.getOpeningHours() != null && station.getOpeningHours().length() != 0)
        {
            openingHoursTextView.setText(station.getOpeningHours());
        }
        else
        {
            openingHourContainer.setVisibility(View.GONE);
        }


    }

    /**
     * Measures the height the text would occupy when wrapped to width at textSize, using a
     * StaticLayout with no extra line spacing and with font padding included. It changes the size
     * on the TextPaint that is passed in, as a side effect.
     */
    private int getTextHeight(CharSequence text, TextPaint textPaint,
                              int width, float textSize) {
        // Update the text paint object
        textPaint.setTextSize(textSize);
        StaticLayout staticLayout = new StaticLayout(text, textPaint,
                width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0, true);
        return staticLayout.getHeight();
    }

    private void setUpRouteButton()
    {
        // A tap records two analytics events and increments the database's routed counter before
        // MainActivity switches to the map to route to this station.
        routeContainer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AnalyticController.addAnalyticsRoutingViaStationDetail();
                AnalyticController.addAnalyticsStationRouted(station.getStationID());
                DatabaseController.incrementStationRouted();

                parentActivity.switchToMapViewToRouteToStation(station);
            }
        });
    }

    private void setUpFavouriteButton()
    {
        // getIsFavourite is read as a flag: 0 shows the add icon and label, and any other value
        // shows the remove state.
        if(station.getIsFavourite() == 0)
        {
            addToFavouriteImageView.setBackgroundResource(R.drawable.addfavourite);
            addToFavouriteTextView.setText("Add Favourite");
        }
        else
        {
            addToFavouriteImageView.setBackgroundResource(R.drawable.addfavouriteoff);
            addToFavouriteTextView.setText("Remove");
        }


        addToFavouriteContainer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ZMRKCoreDataManager cdm = ZMRKCoreDataManager.getSharedInstance();


                // The in-memory flag and the button state are flipped together, then the whole
                // station is written through the shared ZMRKCoreDataManager under the "Station"
                // entity name. The same add-to-favourite analytics event is recorded for both
                // adding and removing.
                if(station.getIsFavourite() == 0)
                {
                    station.setIsFavourite(1);
                    addToFavouriteImageView.setBackgroundResource(R.drawable.addfavouriteoff);
                    addToFavouriteTextView.setText("Remove");

                }
                else
                {
                    station.setIsFavourite(0);
                    addToFavouriteImageView.setBackgroundResource(R.drawable.addfavourite);
                    addToFavouriteTextView.setText("Add Favourite");
                }

                AnalyticController.addAnalyticsAddToFavourite();

                cdm.updateEntity("Station", station);
            }
        });


    }

    private void setUpFeedback()
    {
        // Without saved feedback the bar starts empty; otherwise it shows the stored integer
        // rating.
        if (station.getFeedback() == null)
        {
            ratingBar.setRating(0.0f);
        }
        else
        {
            int rating = station.getFeedback().getRating();
            ratingBar.setRating(rating);
        }

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser)
            {
                // A user change does not save a rating here; it opens the feedback page with the
                // chosen value. A rating of 0 is raised to 1, so a 0.0 touch opens feedback with
                // 1, and the int cast drops any fraction, so 3.5 is passed as 3.
                if(fromUser)
                {
                    if(rating == 0)
                    {
                        ratingBar.setRating(1);
                        rating = 1;
                    }

                    parentActivity.switchToFeedbackFragment(station, (int)rating);
                }
                else
                {

                    // Keep the bar in sync with the saved feedback
                    if(station.getFeedback() != null)
                    {
                        int feedbackRating = station.getFeedback().getRating();
                        // A setRating call that changes the value calls this listener again with
                        // fromUser false; on that pass the values are equal and nothing more is
                        // set.
                        if(rating != feedbackRating)
                        {
                            ratingBar.setRating(feedbackRating);
                        }
                    }
                    else
                    {
                        ratingBar.setRating(0);
                    }
                }


            }
        });
    }

    private void setUpPromotion()
    {
        // Only promotions the database reports as valid for this station are listed; a null or
        // empty result hides the whole promotion section.
        final List<Promotion> listPromotion = DatabaseController.getListValidPromotionForStation(station);

        if (listPromotion != null && listPromotion.size() != 0)
        {
            Display display = parentActivity.getWindowManager().getDefaultDisplay();
            int width = display.getWidth();

            //resize gallery
            int galleryPadding = 15*2;
            int galleryWidth = width - galleryPadding;
            double galleryLandscapeRatio = 2.8;
            // Height follows a 2.8:1 ratio of the screen width minus 15 px on each side; a 720 px
            // screen gives a width of 690 and a height of (int)(690 / 2.8) = 246 px.
            int galleryHeight = (int) ((galleryWidth)/galleryLandscapeRatio);

            RelativeLayout.LayoutParams galleryLayoutParam = (RelativeLayout.LayoutParams) promotionGallery.getLayoutParams();
            // The gallery's current LayoutParams object is changed in place rather than replaced.
            galleryLayoutParam.height = galleryHeight;

            promotionContainer.setVisibility(View.VISIBLE);

            // The fragment is passed as the adapter's GalleryPromotionItemDelegate, but its
            // onClickOnGalleryPromotionItem is empty, so opening a promotion goes through the
            // item-click listener below.
            StationDetailPromotionGalleryAdapter promotionGalleryAdapter = new StationDetailPromotionGalleryAdapter(parentActivity, listPromotion, this);

            promotionGallery.setAdapter(promotionGalleryAdapter);

            promotionGallery.setOnItemSelectedListener(new Gallery.OnItemSelectedListener()
            {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
                {
                    ZMRKLog.d(LOG_TAG, "On Item Selected");
                    selectedGalleryPosition = pos;
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0)
                {

                }
            });

            // Only a tap on the centred item opens the promotion
            promotionGallery.setOnItemClickListener(new Gallery.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int pos, long id)
                {
                    // A tap on an item other than the selected one does not open anything here.
                    // The position is used as an index into listPromotion, the same list the
                    // adapter was built from.
                    if (pos == selectedGalleryPosition)
                    {
                        Promotion promotion = listPromotion.get(pos);
                        AnalyticController.addAnalyticsPromoTap(promotion.getPromotionID());

                        parentActivity.switchToPromotionsFragment(listPromotion, promotion, station, false, false);
                    }

                }
            });
        }
        else
        {
            promotionContainer.setVisibility(View.GONE);
        }

    }


    /**
     * Shifts the gallery left with a negative left margin of screen width minus 260 px and clears
     * the right margin; on a 720 px wide screen the left margin becomes -460.
     */
    private void alignGalleryLeft()
    {
        ZMRKLog.d(LOG_TAG, "alignGalleryLeft");

        DisplayMetrics metrics = new DisplayMetrics();
        parentActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Utility.setLeftMarginForView(promotionGallery, -(metrics.widthPixels -260));
        Utility.setRightMarginForView(promotionGallery, 0);
        promotionGallery.invalidate();

    }

    /**
     * Mirrors alignGalleryLeft: the right margin becomes -(widthPixels - 260) and the left margin
     * 0.
     */
    private void alignGalleryRight()
    {
        ZMRKLog.d(LOG_TAG, "alignGalleryRight");

        DisplayMetrics metrics = new DisplayMetrics();
        parentActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) promotionGallery.getLayoutParams();
        Utility.setLeftMarginForView(promotionGallery, 0);
        Utility.setRightMarginForView(promotionGallery, -(metrics.widthPixels - 260));
    }

    /**
     * Sets both margins back to 0, undoing the shift from alignGalleryLeft or alignGalleryRight.
     */
    private void alignGalleryCenter()
    {
        ZMRKLog.d(LOG_TAG, "alignGalleryCenter");

        DisplayMetrics metrics = new DisplayMetrics();
        parentActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Utility.setLeftMarginForView(promotionGallery, 0);
        Utility.setRightMarginForView(promotionGallery, 0);
    }

    /**
     * Adds one 40 dp tile per fuel to fuelContainer, each stacked under the one before it, and
     * starts the download of each tile's thumbnail.
     */
    private void setUpFuel()
    {

        int i;
        List<Fuel> listFuel = DatabaseController.getListFuelForStation(null, null, station);
        // Base for tile view IDs: tile i gets id + i so that the next tile can name it in a BELOW
        // rule.
        int id = 55555;
        ZMRKLog.d(LOG_TAG, "list Fuel size = "+(listFuel == null ? 0 : listFuel.size()));
        // A null or empty list hides the container; the loop then runs zero times, but the corners
        // are still applied below.
        if (listFuel == null || listFuel.size() == 0)
        {
            fuelContainer.setVisibility(View.GONE);
        }

        for(i=0; listFuel != null && i< listFuel.size(); i++)
        {
            final Fuel fuel = listFuel.get(i);
            String fuelName = fuel.getFuelName();
            String fuelThumbnail = fuel.getFuelImage();
            // URL is the prefix from Utility.getS3URL() followed by the fuel's stored image name.
            String fuelThumbnailURL = Utility.getS3URL() + fuelThumbnail;

            LayoutInflater vi = (LayoutInflater) parentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so the layout params are built and set by hand below.
            RelativeLayout fuelTile = (RelativeLayout) vi.inflate(R.layout.station_detail_fuel_tile, null);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params.height = Utility.dpToPixel(parentActivity, 40);
            params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            fuelTile.setLayoutParams(params);

            // Stack each tile below the previous one
            fuelTile.setId(i+id);
            if (i>0){
                // Tile 2 gets id 55557 and is placed below 55556; tile 0 has no rule and sits at
                // the top. params is the object already on the tile, so setting it again reapplies
                // it after the rule is added.
                params.addRule(RelativeLayout.BELOW, id + i-1);
                fuelTile.setLayoutParams(params);
            }

            TextView fuelNameTextView = (TextView) fuelTile.findViewById(R.id.station_detail_fuel_type_textview);
            fuelNameTextView.setText(fuelName);

            ZMRKAsyncDLImageView fuelThumbnailImage =  (ZMRKAsyncDLImageView) fuelTile.findViewById(R.id.station_detail_fuel_type_background_zmrk_imageview);
            fuelThumbnailImage.imageView.setScaleType(ImageView.ScaleType.FIT_XY);

            fuelThumbnailImage.setUrl(fuelThumbnailURL);
            // The old name is the image last downloaded successfully for this fuel, stored by the
            // success callback below; it is passed on only when it is non-null and non-empty.
            String oldFuelThumbnail = fuel.getFuelImageOld();
            if(oldFuelThumbnail != null && oldFuelThumbnail.length() > 0 )
            {
                ZMRKLog.e(LOG_TAG, "oldFuelThumbnail = " + oldFuelThumbnail);
                String oldFuelThumbnailURL = Utility.getS3URL() + oldFuelThumbnail;
                fuelThumbnailImage.setOldUrl(oldFuelThumbnailURL);
            }

            fuelThumbnailImage.setDelegate(new ZMRKAsyncDLImageViewDelegate()
            {

                @Override
                public void handleImageDownloadOK(ZMRKAsyncDLImageView image)
                {
                    // Remember the image that is now downloaded
                    String imageURL = fuel.getFuelImage();
                    fuel.setFuelImageOld(imageURL);
                    // Persisting the fuel means the next build of this view passes this image as
                    // the old URL.
                    fuel.update();
                }

                @Override
                public void handleImageDownloadFailed(ZMRKAsyncDLImageView image)
                {

                }

                @Override
                public void handleImageDownloadCancelled(ZMRKAsyncDLImageView image)
                {

                }
            });

            // The download starts only after the URL, the old URL and the delegate are set, so the
            // callback is in place for the result.
            fuelThumbnailImage.download();

            fuelContainer.addView(fuelTile);
        }
        // Runs even when the list was empty and the container is hidden.
        Utility.addCornersToView(parentActivity, fuelContainer);
    }

    /**
     * Uses the same stacking scheme as setUpFuel but with base ID 66666 and text-only tiles; the
     * second amenity tile gets 66667 and sits below 66666.
     */
    private void setUpAmenity()
    {
        int i;
        List<Amenity> listAmenity = DatabaseController.getListAmenityForStation(null, null, station);
        int id = 66666;
        if (listAmenity == null || listAmenity.size() == 0)
        {
            amenityContainer.setVisibility(View.GONE);
        }

        for(i=0; listAmenity != null && i< listAmenity.size(); i++)
        {
            Amenity amenity = listAmenity.get(i);
            String amenityName = amenity.getAmenityName();

            LayoutInflater vi = (LayoutInflater) parentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            RelativeLayout amenityTile = (RelativeLayout) vi.inflate(R.layout.station_detail_amenity_tile, null);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params.height = Utility.dpToPixel(parentActivity, 40);
            params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            amenityTile.setLayoutParams(params);

            amenityTile.setId(i+id);
            if (i>0){
                params.addRule(RelativeLayout.BELOW, id + i-1);
                amenityTile.setLayoutParams(params);
            }

            TextView amenityNameTextView = (TextView) amenityTile.findViewById(R.id.station_detail_amenity_textview);
            amenityNameTextView.setText(amenityName);

            ImageView backgroundSeparatorImageView =  (ImageView)  amenityTile.findViewById(R.id.station_detail_amenity_tile_imageview_separator);

            // No separator under the last tile
            if(i == listAmenity.size()-1)
            {
                backgroundSeparatorImageView.setVisibility(View.GONE);
            }

            amenityContainer.addView(amenityTile);
        }
        // Runs even when the list was empty and the container is hidden.
        Utility.addCornersToView(parentActivity, amenityContainer);
    }



    /**
     * Builds the share text from the name, address, email and opening hours, joined by newlines,
     * and then offers a dialog limited to Gmail, Email, Facebook and Twitter apps that can handle
     * a plain-text send. shareBodyFB holds only the address, email and hours, separated by
     * <center></center> markers, and is used as the Facebook caption.
     */
    public void onShareButtonClick()
    {

        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");

        String shareBodyFB = "";
        String shareBody = station.getStationName();


        String address = Utility.generateStationAddress(station);
        // length() is called on the result directly, so generateStationAddress must not return
        // null here.
        if(address.length() > 0 )
        {
            shareBody += "\n";
            shareBody += address;

            shareBodyFB += address;
        }


        if(station.getEmail() != null && station.getEmail().length() > 0 )
        {
            shareBody += "\n";
            shareBody += station.getEmail();

            shareBodyFB += "<center></center>"; //newline
            shareBodyFB += station.getEmail();
        }

        if(station.getOpeningHours() != null && station.getOpeningHours().length() > 0)
        {
            shareBody += "\n";
            shareBody += station.getOpeningHours();

            shareBodyFB += "<center></center>"; //newline
            shareBodyFB += station.getOpeningHours();
        }

        // The Twitter text is taken before the store link is added to shareBody and then gets the
        // same link, so both end with identical text.
        String shareBodyTwitter = shareBody;
        shareBodyTwitter += "\n";
        shareBodyTwitter += Constant.googlePlayStoreAppURLZimi;


        shareBody += "\n";
        shareBody += Constant.googlePlayStoreAppURLZimi;



        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "");
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);

        PackageManager pm = parentActivity.getPackageManager();

//sharing implementation
        List<ResolveInfo> matches = pm.queryIntentActivities(sharingIntent, 0);
        List<ResolveInfo> listFilteredMatch = new ArrayList<ResolveInfo>();
        List<String> listSharingMediaName = new ArrayList<String>();
        ResolveInfo gmailResolveInfo = null;
        ResolveInfo emailResolveInfo = null;
        ResolveInfo facebookResolveInfo = null;
        ResolveInfo twitterResolveInfo = null;

        // Sorts each matching activity by substrings of its class name. When several activities
        // match one category, the last one in the list is kept, and one activity can fill two
        // slots, for example a name containing both email and twitter.
        for (ResolveInfo resolveInfo : matches) {
            String info = resolveInfo.activityInfo.name;

            //Pick out the main sharing options:
            //Gmail
            if (info.contains("google"))
                if (info.contains("gm")){
                    gmailResolveInfo = resolveInfo;
                }
            //External Email
            if (info.contains("email")){
                emailResolveInfo = resolveInfo;
            }

            //Twitter
            if (info.contains("twitter")){
                twitterResolveInfo = resolveInfo;
            }

            //Facebook
            if (info.contains("facebook"))
            {
                facebookResolveInfo = resolveInfo;
            }
        }
        // The menu order is fixed as Gmail, Email, Facebook, Twitter, limited to the ones found;
        // the labels and the ResolveInfo entries are added in step, so a dialog index picks the
        // matching activity.
        if (gmailResolveInfo != null){
            listFilteredMatch.add(gmailResolveInfo);
            listSharingMediaName.add("Gmail");
        }

        if (emailResolveInfo != null){
            listFilteredMatch.add(emailResolveInfo);
            listSharingMediaName.add("Email");
        }
        if (facebookResolveInfo != null){
            listFilteredMatch.add(facebookResolveInfo);
            listSharingMediaName.add("Facebook");
        }

        if (twitterResolveInfo != null){
            listFilteredMatch.add(twitterResolveInfo);
            listSharingMediaName.add("Twitter");
        }

        final Intent sharingIntentIt = sharingIntent;
        final String shareBodyTwitterIt = shareBodyTwitter;
        final String msg = shareBodyFB;
        // If none of the four were found, no dialog appears and the method does nothing.
        if (listFilteredMatch.size()>0){
            ZMRKLog.d(LOG_TAG, "Create alert dialog");
            AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity);
            builder.setTitle("Share");
            String[] listTitle = new String[listSharingMediaName.size()];
            for(int j = 0; j < listSharingMediaName.size(); ++j)
            {
                listTitle[j] = listSharingMediaName.get(j);
            }
            builder.setItems(listTitle, new DialogInterface.OnClickListener(){

                @Override
                public void onClick(DialogInterface dialog, int item)
                {
                    ResolveInfo resolveInfo = listFilteredMatch.get(item);
                    String info = resolveInfo.activityInfo.name;

                    //Google apps are tagged as email
                    if (info.contains("google") || info.contains("email")) {
                        AnalyticController.addAnalyticsShareEmail();
                        AnalyticController.addAnalyticsStationSharedEmail(station.getStationID());
                    }
                    else if (!info.contains("facebook") && info.contains("twitter"))
                    {
                        AnalyticController.addAnalyticsShareTwitter();
                        AnalyticController.addAnalyticsStationSharedTwitter(station.getStationID());
                    }

                    // Facebook does not use the intent: MainActivity's fbAuthAndPost gets the
                    // station name, the address/email/hours caption, the store link and
                    // Utility.getFacebookWebsiteForStation, with null as the third argument.
                    if(info.contains("facebook"))
                    {
                        AnalyticController.addAnalyticsShareFacebook();
                        AnalyticController.addAnalyticsStationSharedFacebook(station.getStationID());

                        String name = station.getStationName();
                        String caption = msg;
                        String link = Constant.googlePlayStoreAppURL;
                        String fbRedirectURL = Utility.getFacebookWebsiteForStation(station);

                        parentActivity.fbAuthAndPost(name, caption, null, link, fbRedirectURL);
                    }
                    else
                    {
                        // Naming the chosen activity explicitly makes the intent go straight to
                        // it, with no system chooser.
                        sharingIntentIt.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);

                        //Twitter gets its own text
                        if(info.contains("twitter"))
                        {
                            // Putting EXTRA_TEXT again replaces the shareBody text set earlier on
                            // the same intent.
                            sharingIntentIt.putExtra(Intent.EXTRA_TEXT, shareBodyTwitterIt);
                        }
                        startActivity(sharingIntentIt);
                    }

                }
            });
            builder.create().show();
        }
    }

    /**
     * Empty: thumbnail results are handled by the anonymous delegates created for each tile in
     * setUpFuel.
     */
    public void handleImageDownloadOK(ZMRKAsyncDLImageView image) {
    }

    public void handleImageDownloadFailed(ZMRKAsyncDLImageView image) {

    }

    public void handleImageDownloadCancelled(ZMRKAsyncDLImageView image) {

    }

    public void onFocusWindowChanged()
    {

    }

    /**
     * Empty: promotions are opened from the gallery's item-click listener in setUpPromotion.
     */
    @Override
    public void onClickOnGalleryPromotionItem(Promotion promotion)
    {
    }

    /**
     * Only calls the superclass; the widget fields keep pointing at the old views until the next
     * onCreateView binds them again.
     */
    public void onDestroyView()
    {
        super.onDestroyView();

    }

}
