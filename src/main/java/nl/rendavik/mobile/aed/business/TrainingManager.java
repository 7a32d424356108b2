package nl.rendavik.mobile.aed.business;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import nl.rendavik.mobile.aed.R;
import nl.rendavik.mobile.aed.data.AedDevice;

/**
 * Holds the AED models, the selected one and the language of the training.
 */
public class TrainingManager {

    private static TrainingManager mInstance;

    private final List<AedDevice> devices = new ArrayList<AedDevice>();
    private AedDevice selectedDevice;
    private String locale = Locale.getDefault().getLanguage();

    private TrainingManager() {
        devices.add(new AedDevice("Train AED", R.drawable.trainaed, R.drawable.trainaed, R.drawable.trainaed,
                R.raw.motion_detected, new String[]{"da", "de", "en", "es", "fr", "it", "nl", "pt", "zh"},
                "TrainAEDActivity"));
    }

    /**
     * The context is not used, so this may be called before an activity has its base context.
     */
    public static TrainingManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new TrainingManager();
        }
        return mInstance;
    }

    public List<AedDevice> getDevices() {
        return devices;
    }

    public void setSelectedDevice(int position) {
        selectedDevice = devices.get(position);
    }

    public AedDevice getSelectedDevice() {
        return selectedDevice;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }
}
