/*
 * Lets the user pick an AED trainer device from a grid, then a language and a connection mode
 * inside a sliding configuration drawer, and launches that device's training screen. The chosen
 * device and language are stored in the TrainingManager singleton and the connection mode in the
 * CommunicationManager singleton, so the launched activity is started with a bare intent. Tapping
 * a device fills and opens the drawer; closing the drawer hides it again and clears its bitmaps.
 * The start button resolves the activity class from whatever device TrainingManager holds as
 * selected. Device and configuration images are decoded in two passes, bounds first and then with
 * a sample size.
 */
package nl.rendavik.mobile.aed.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Process;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;

import java.util.Locale;

import nl.rendavik.mobile.aed.R;
import nl.rendavik.mobile.aed.adapter.SimpleImageAdapter;
import nl.rendavik.mobile.aed.bt.CommunicationManager;
import nl.rendavik.mobile.aed.business.TrainingManager;

/**
 * Screen to select an AED device, its language and its connection mode.
 */
public class SelectAEDActivity extends MainActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
	
	public static final String URL = "http://www.trainer.example";
	
	private GridView mGridView;
	private ImageView mStartButton;
	private ImageView mLanguageHandleImage;
	private GridView mLanguageGrid;
	private SimpleImageAdapter mLanguageAdapter;
	private GridView mConnectionModeGrid;
	private ImageView mConfigurationTitleImage;
	private ImageView mConfigurationAedImage;
	
	private ImageView mGarageDoor;
	
	private SlidingDrawer mConfigurationDrawer;
	
	/**
	 * Cached ratios of the background view's measured size to its bitmap size; 0.0 means not yet
	 * computed.
	 */
	double _scaleRatioWidth;
	double _scaleRatioHeight;
	
	// Shown when the screen is not in landscape orientation
	protected RelativeLayout changeOrientationView;
	
	/**
	 * The first method launch to display the select screen
	 * 
	 * @param savedInstanceState
	 *            The Android bundle to load the existing extra data
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Landscape is requested, but the current configuration can still be portrait at this
		// point, which is why the orientation check at the end of onCreate shows a hint view.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

		this.setContentView(R.layout.activity_main);
		
    	// Dims the system bars without hiding them.
    	findViewById(R.id.root_view).setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);

		this.mGridView = (GridView) this.findViewById(R.id.selectAed_selectionGrid);
		this.mStartButton = (ImageView) this.findViewById(R.id.selectAed_startButton);
		this.mLanguageHandleImage = (ImageView) this.findViewById(R.id.selectAed_languageSelectionHandle);
		final ImageAdapter imgAdapt = new ImageAdapter(this);
		this.mGridView.setAdapter(imgAdapt);
		this.mGridView.setOnItemClickListener(this);

		this.mConfigurationAedImage = (ImageView) this.findViewById(R.id.selectAed_languageSelectionAed);
		this.mConfigurationTitleImage = (ImageView) this.findViewById(R.id.selectAed_languageSelectionAedTitle);
		
		this.mConfigurationDrawer = (SlidingDrawer) this.findViewById(R.id.selectAed_languageSlidingDrawer);
		// The configuration drawer and its handle stay hidden until a device is tapped in
		// onItemClick.
		this.mConfigurationDrawer.getHandle().setVisibility(View.INVISIBLE);
		this.mConfigurationDrawer.setVisibility(View.INVISIBLE);
		// Closing the drawer hides it and releases the four bitmaps it shows, so onItemClick has
		// to load them all again on the next selection.
		this.mConfigurationDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
			@Override
			public void onDrawerClosed() {
				SelectAEDActivity.this.mConfigurationDrawer.setVisibility(View.INVISIBLE);
				SelectAEDActivity.this.mConfigurationAedImage.setImageBitmap(null);
				SelectAEDActivity.this.mConfigurationTitleImage.setImageBitmap(null);
				SelectAEDActivity.this.mLanguageHandleImage.setImageBitmap(null);
				SelectAEDActivity.this.mStartButton.setImageBitmap(null);
				// Only asks the VM to collect the bitmaps just released; it does not force it.
				System.gc();
			}
		});
		
		((SlidingDrawer) this.findViewById(R.id.selectAed_garageSlidingDrawer)).open();
		
		this.findViewById(R.id.selectAed_startButton).setOnClickListener(this);
		
		this.mLanguageGrid = (GridView) this.findViewById(R.id.selectAed_languageGridView);
		
		this.mConnectionModeGrid = (GridView) this.findViewById(R.id.select_ConnectionMode);
		this.mConnectionModeGrid.setAdapter(new ConnectionAdapter(this));
		this.mConnectionModeGrid.setOnItemClickListener(this.onConnectionTypeClickListener);
		
		this.mConfigurationAedImage.setOnClickListener(this);
		this.mConfigurationTitleImage.setOnClickListener(this);

		this.mGarageDoor = (ImageView) this.findViewById(R.id.selectAed_garageLogoImageView);
		this.mGarageDoor.setOnClickListener(this);

		// Shows the change-orientation overlay whenever the screen is not landscape at creation
		// time.
		this.changeOrientationView = (RelativeLayout) this.findViewById(R.id.changeorientationView);
    	Configuration config = getResources().getConfiguration();
		if(config.orientation != Configuration.ORIENTATION_LANDSCAPE){
			this.changeOrientationView.setVisibility(View.VISIBLE);
		}else{
			this.changeOrientationView.setVisibility(View.GONE);
		}
    }

    /**
     * Computes both ratios together on first use and returns the height ratio, caching them in the
     * fields. A measured size of 0 gives a ratio of 0, which is replaced by 1.0 so callers never
     * scale to nothing.
     */
    private double GetScaleRatioHeight(){
		if(this._scaleRatioHeight == 0.0){
			ImageView img = ((ImageView) this.findViewById(R.id.aedgrid_background));
			// requestLayout only schedules a layout pass, so the measured sizes read below come
			// from the last completed pass and are 0 before the first one.
			img.requestLayout();
		    Bitmap bitmap = ((BitmapDrawable) img.getDrawable()).getBitmap();
		    int nh = img.getMeasuredHeight();
		    int oh = bitmap.getHeight();
		    this._scaleRatioHeight = nh/ (double) oh;
		    if(this._scaleRatioHeight == 0.0) this._scaleRatioHeight = 1.0;
		    
		    int nw = img.getMeasuredWidth();
		    int ow = bitmap.getWidth();
		    this._scaleRatioWidth = nw/ (double) ow;
		    if(this._scaleRatioWidth == 0.0) this._scaleRatioWidth = 1.0;
		}
		return this._scaleRatioHeight;
	}
    
    /**
     * Calls the height getter first because that call is what fills the width field.
     */
    private double GetScaleRatioWidth(){
		GetScaleRatioHeight();
		return _scaleRatioWidth;
	}

    /**
     * One grid cell per device in TrainingManager's list; the item and its id are both just the
     * position, which onItemClick passes on as the device index.
     */
    public class ImageAdapter extends BaseAdapter {
        private Context mContext;

        public ImageAdapter(Context c) {
            this.mContext = c;
        }

        public int getCount() {
        	return TrainingManager.getInstance(this.mContext).getDevices().size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }
        
        /**
         * Ratio of a quarter of the screen width, in dp, to 320 dp; cached after the first nonzero
         * result.
         */
        float scalePerc;
        private float getScalePerc(){
        	if(this.scalePerc == 0.0){
        		Display display = getWindowManager().getDefaultDisplay();
        		DisplayMetrics outMetrics = new DisplayMetrics();
        		display.getMetrics(outMetrics);

    		    float density  = SelectAEDActivity.this.getResources().getDisplayMetrics().density;
    	    	// For example, 2560 px wide at density 2.0 is 1280 dp, and 1280 / 4 / 320 gives
    	    	// 1.0.
    	    	this.scalePerc = ((float) outMetrics.widthPixels/density)/4.0f/320.0f;
        	}
        	return this.scalePerc;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView = null;
            if (convertView == null) {
            	imageView = new ImageView(this.mContext);
            	float perc = getScalePerc();
            	// Only screens where a quarter of the width exceeds 320 dp get fixed cells of 320
            	// by 210 dp times the ratio, converted to pixels; for example, a ratio of 1.5
            	// gives 480 by 315 dp. Smaller screens let each image use its own size.
            	if(perc > 1.0){
        			float x = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320.0f*perc, Resources.getSystem().getDisplayMetrics());
        			float y = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 210.0f*perc, Resources.getSystem().getDisplayMetrics());
        			
        			imageView.setLayoutParams(new GridView.LayoutParams((int)x, (int)y));
	                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
	                imageView.setAdjustViewBounds(true);
            	}
            	else{
	                imageView.setLayoutParams(new GridView.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
            	}
            } else {
                // A recycled view keeps the layout params it was given when it was created.
                imageView = (ImageView) convertView;
            }

            final int id = TrainingManager.getInstance(this.mContext).getDevices().get(position).getSelectImage();
            imageView.setImageBitmap(decodeSampledBitmapFromResource(getResources(), id, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            return imageView;
        }
    }
    
    /**
     * One cell per ConnectionMode constant, in declaration order; the same index is used to pick
     * the mode in onConnectionTypeClickListener.
     */
    public class ConnectionAdapter extends BaseAdapter {
        private Context mContext;

        public ConnectionAdapter(Context c) {
            this.mContext = c;
        }

        public int getCount() {
        	return CommunicationManager.ConnectionMode.values().length;
        }

        public Object getItem(int position) {
            return CommunicationManager.ConnectionMode.values()[position];
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            if (convertView == null) {
                imageView = new ImageView(this.mContext);
                convertView = imageView;
                convertView.setLayoutParams(new GridView.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                convertView.setPadding(5, 5, 5, 5);
                imageView.setAdjustViewBounds(false);
            }
        
            final int id = CommunicationManager.ConnectionMode.values()[position].imageResId;
            ((ImageView) convertView).setImageBitmap(((BitmapDrawable) this.mContext.getResources().getDrawable(id)).getBitmap());
            // Only the first mode's cell is drawn highlighted when it is bound.
            if(position == 0){
            	convertView.setBackgroundResource(R.drawable.configuration_select_statement);
            }else{
            	convertView.setBackgroundResource(0);
            }
            return convertView;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Each new device selection resets the locale to the device's default language, the same
        // language that is preselected in the language adapter created below.
        TrainingManager.getInstance(this).setLocale(Locale.getDefault().getLanguage());
        // These two images were cleared when the drawer last closed, so they are set again here.
        this.mStartButton.setImageResource(R.drawable.configuration_start_btn);
        this.mLanguageHandleImage.setImageResource(R.drawable.configuration_handle);
        
        // The selection must be stored before the getSelectedDevice calls below, which read the
        // images and languages from it.
        TrainingManager.getInstance(this).setSelectedDevice(position);

        this.mConfigurationAedImage.setImageBitmap(decodeSampledBitmapFromResource(getResources(), TrainingManager.getInstance(this).getSelectedDevice().getConfigurationImage(), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        this.mConfigurationTitleImage.setImageBitmap(decodeSampledBitmapFromResource(getResources(), TrainingManager.getInstance(this).getSelectedDevice().getConfigurationTitleImage(), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // The drawer has to be made visible first, since the close listener leaves it invisible
        // and animating an invisible drawer shows nothing.
        this.mConfigurationDrawer.setVisibility(View.VISIBLE);
        this.mConfigurationDrawer.animateOpen();
        
    	this.mLanguageAdapter = new SimpleImageAdapter(this, TrainingManager.getInstance(this).getSelectedDevice().getLanguages(), Locale.getDefault().getLanguage());
		this.mLanguageGrid.setAdapter(this.mLanguageAdapter);
		this.mLanguageGrid.setOnItemClickListener(this.onLanguageSelectListener);

		this.mLanguageAdapter.notifyDataSetChanged();
    }

    /**
     * Handles the start button and the garage logo; clicks on the configuration images are
     * registered here but do nothing.
     */
    public void onClick(View v) {
        if(v.getId() == R.id.selectAed_startButton){
        	// Launch the training activity
            try {
				// The target class name is built as the app package, then ".activities.", then the
				// selected device's training class name.
				final Class<?> c = Class.forName(getPackageName() + ".activities." + TrainingManager.getInstance(getBaseContext()).getSelectedDevice().getTrainingClassName());
				final Intent intent = new Intent(this, c);

				startActivity(intent);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}

	        return;
        }

        if(v.getId() == R.id.selectAed_garageLogoImageView){
	        ((SlidingDrawer) this.findViewById(R.id.selectAed_garageSlidingDrawer)).animateClose();
	        
	        return;
        }
    }

    /**
     * Stores the tapped language as the locale and moves the highlight to the tapped cell.
     */
    AdapterView.OnItemClickListener onLanguageSelectListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			// getChildCount covers only the cells currently on screen, so only their highlights
			// are cleared.
			for(int i = 0; i < adapterView.getChildCount(); i++){
				adapterView.getChildAt(i).setBackgroundResource(0);
			}

			TrainingManager.getInstance(SelectAEDActivity.this).setLocale((String) SelectAEDActivity.this.mLanguageAdapter.getItem(position));
			view.setBackgroundResource(R.drawable.configuration_select_statement);
		}
	};
	
	AdapterView.OnItemClickListener onConnectionTypeClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			for(int i = 0; i < adapterView.getChildCount(); i++){
				adapterView.getChildAt(i).setBackgroundResource(0);
			}
			// The position maps straight to the enum constant, matching the order used by
			// ConnectionAdapter.
			CommunicationManager.getInstance(SelectAEDActivity.this).setRequestedConnectionMode(CommunicationManager.ConnectionMode.values()[position]);
			view.setBackgroundResource(R.drawable.configuration_select_statement);
		}
	};

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The connection is closed before the process is killed, so the link is shut down while
        // the app is still running.
        CommunicationManager.getInstance(this).disconnect();
        Process.killProcess(Process.myPid());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }
    
    /**
     * The first decode only fills outWidth and outHeight without allocating pixels. The second
     * decode produces the bitmap, shrunk by the computed sample size.
     */
    private Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);

        // Calculate inSampleSize
        options.inSampleSize = this.calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    /**
     * Returns 1 when the image already fits within the requested size. Otherwise the shorter side
     * is divided by its requested size and rounded; for example, an 800 by 400 image with 200 by
     * 200 requested uses the height, and 400 / 200 gives 2.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            // Calculate the ratio of the smaller side to its requested size
            if(width > height){
                inSampleSize = Math.round((float) height / (float) reqHeight);
            }
            else{
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }
            // A landscape image uses the height to calculate the sample size, otherwise the width is used
        }

        return inSampleSize;
    }
}
