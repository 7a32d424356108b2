/*
 * Holds one AED model as given to the constructor: drawable and sound resource ids, the language
 * codes offered for it and the simple name of its training activity. The getters return the stored
 * values, and getLanguages hands out the array itself, so a change made through it shows in every
 * reader.
 */
package nl.rendavik.mobile.aed.data;

/**
 * One AED model that can be trained on: its images, sounds, languages and training screen.
 */
public class AedDevice {

    private final String deviceName;
    private final int selectImage;
    private final int configurationImage;
    private final int configurationTitleImage;
    private final int motionDetectedSound;
    /**
     * The order is the order of the flag grid, so with the Train AED list "en" sits at position 2
     * and "nl" at 6.
     */
    private final String[] languages;
    private final String trainingClassName;

    public AedDevice(String deviceName, int selectImage, int configurationImage, int configurationTitleImage,
                     int motionDetectedSound, String[] languages, String trainingClassName) {
        this.deviceName = deviceName;
        this.selectImage = selectImage;
        this.configurationImage = configurationImage;
        this.configurationTitleImage = configurationTitleImage;
        this.motionDetectedSound = motionDetectedSound;
        this.languages = languages;
        this.trainingClassName = trainingClassName;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public int getSelectImage() {
        return selectImage;
    }

    public int getConfigurationImage() {
        return configurationImage;
    }

    public int getConfigurationTitleImage() {
        return configurationTitleImage;
    }

    public int getMotionDetectedSound() {
        return motionDetectedSound;
    }

    public String[] getLanguages() {
        return languages;
    }

    /**
     * The simple name of the training activity in the activities package.
     */
    public String getTrainingClassName() {
        return trainingClassName;
    }
}
