/*
 * Builds an input screen for editing a car telemetry record by hand and for simulating a running
 * trip, and saves each change through SharedPreferencesManager. The constructor inflates the
 * layout and caches the widgets in createView. initView then fills them from mTelemetry and
 * attaches the listeners, and it runs again after each reset so the widgets show the replaced
 * data. Most listeners change the shared mTelemetry object, hand it to TelemetryController where
 * review values depend on the change, save it, and redraw the review labels. While a trip runs,
 * two self-rescheduling handlers advance it, and only the stop paths remove their pending
 * messages.
 */
package br.org.mivofen.app.gearsync.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;

import br.org.mivofen.app.gearsync.R;
import br.org.mivofen.app.gearsync.manager.preference.CarMaintenanceType;
import br.org.mivofen.app.gearsync.manager.preference.SharedPreferencesManager;
import br.org.mivofen.app.gearsync.model.TelemetryBO;
import br.org.mivofen.app.gearsync.service.facade.impl.ServiceFacadeFactory;
import br.org.mivofen.app.gearsync.service.handler.impl.TelemetryController;
import br.org.mivofen.app.gearsync.service.handler.impl.TelemetryFormatter;
import br.org.mivofen.app.gearsync.service.handler.impl.TelemetryOffsetPeriod;
import br.org.mivofen.app.gearsync.service.handler.impl.TelemetryReviewOffset;
import br.org.mivofen.app.gearsync.service.system.GetTelemetryCallback;
import br.org.mivofen.app.gearsync.util.DateUtils;

import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Locale;

/**
 * The caller places getView() in its layout, can wire the reset icon through
 * setResetClickListener, and later calls resetAllData or dispose; the helper has no lifecycle
 * callbacks of its own.
 */
class TelemetrySimulationViewHelper
{
    private Button mAddNextAlignmentDistance;
    private Button mAddNextCarReview;
    private Button mAddNextOilChangeDistance;
    private ProgressBar mCarReviewDateProgress;
    private ProgressBar mCarReviewProgress;
    private ImageView mCarReviewStatus;
    private Button mCheckNotificationsButton;
    private SeekBar mFuel;
    private ImageView mFuelImage;
    private TextView mFuelText;
    private EditText mLastTripConsumptionInput;
    private TextView mLastTripConsumptionText;
    /**
     * Trip distance in kilometres kept as a float so the sub-kilometre steps of each one-second
     * tick add up; the telemetry only ever receives its truncated int value.
     */
    private float mLastTripDistance;
    private EditText mLastTripDistanceInput;
    private TextView mLastTripDistanceText;
    private EditText mLastTripDurationInput;
    private TextView mLastTripDurationText;
    /**
     * Number of random consumption samples since the trip started; with
     * mLastTripInstantConsumptionSum it gives the running average, and both are zeroed by
     * doStartLastTrip.
     */
    private long mLastTripInstantConsumptionCount;
    private ProgressBar mLastTripInstantConsumptionProgress;
    private long mLastTripInstantConsumptionSum;
    private TextView mLastTripInstantConsumptionText;
    private SeekBar mLastTripSpeed;
    private TextView mLastTripSpeedText;
    private Button mLastTripStartButton;
    /**
     * Start of the simulated trip in epoch milliseconds with the millisecond field zeroed; the
     * trip handler measures elapsed duration from it on every tick.
     */
    private long mLastTripStartDate;
    private TabHost mLastTripTab;
    /**
     * The input watchers and tab attach listener that initView adds, kept so that a later initView
     * replaces them instead of adding more.
     */
    private TextWatcher mLastTripConsumptionWatcher;
    private TextWatcher mLastTripDistanceWatcher;
    private TextWatcher mLastTripDurationWatcher;
    private View.OnAttachStateChangeListener mLastTripTabAttachListener;
    /**
     * Set while the inputs are filled from the saved trip, so their watchers neither rewrite nor
     * save it.
     */
    private boolean mFillingLastTripInputs;
    private SeekBar mOdometer;
    private TextView mOdometerText;
    private ProgressBar mOilReviewProgress;
    private ImageView mOilReviewStatus;
    private ImageView mResetAllData;
    private ImageView mResetLastTrip;
    private ImageView mResetNextAlignmentDistance;
    private ImageView mResetNextCarReview;
    private ImageView mResetNextOilChangeDistance;
    private ImageView mResetTiresPressure;
    private RadioGroup mReviewPeriodGroup;
    private Animation mTireAnimation;
    private ImageView mTireImage;
    private ImageView mTireLeftFront;
    private TextView mTireLeftFrontText;
    private ImageView mTireLeftRear;
    private TextView mTireLeftRearText;
    private ImageView mTireRightFront;
    private TextView mTireRightFrontText;
    private ImageView mTireRightRear;
    private TextView mTireRightRearText;
    private ProgressBar mTiresAlignmentProgress;
    private ImageView mTiresAlignmentStatus;
    /**
     * Drawable names indexed by tire status: 0 unknown, 1 normal, 2 low, 3 not supported.
     * setTireImage maps status text to these indices and the tire click listener cycles through
     * them in this order, so reordering the array changes both.
     */
    private String[] mTireStatus = {"tire_status_unknown", "tire_status_normal", "tire_status_low", "tire_status_not_supported"};
    private TextView mCarReviewDateText;
    private TextView mCarReviewText;
    private ImageView mCarReviewDateStatus;
    private TextView mOilReviewText;
    private TextView mTiresAlignmentText;

    private Activity mContext;
    /**
     * The record that every listener edits and saves; resetAllData replaces it with a new object,
     * after which the instance passed to the constructor is no longer touched here.
     */
    private TelemetryBO mTelemetry;
    private View mView;

    /**
     * Handler() with no Looper argument binds to the Looper of the thread that builds this helper,
     * so messages run there. Each message draws one random instant consumption, folds it into the
     * running average, saves, shows both values, and posts message 0 again after 3000 ms, so a
     * single start keeps the chain alive until removeMessages.
     */
    @SuppressLint("HandlerLeak")
    private Handler mLastTripInstantConsumptionHandler = new Handler()
    {
        SecureRandom random = new SecureRandom();
        public void handleMessage(Message msg) {
            // nextInt(14) yields 0 to 13, so samples range from 1 to 14 km/l, inside the bar
            // maximum of 15 that initView sets.
            int instantConsumption = random.nextInt(14) +1;
            mLastTripInstantConsumptionSum += instantConsumption;
            mLastTripInstantConsumptionCount++;
            // Float division keeps the fraction: samples 5 and 8 give 13 / 2 = 6.5 km/l.
            mTelemetry.getLastTrip().setAverageFuelConsumption(mLastTripInstantConsumptionSum / (float) mLastTripInstantConsumptionCount);
            SharedPreferencesManager.getInstance().saveTelemetry(mTelemetry);
            mLastTripInstantConsumptionProgress.setProgress(instantConsumption);
            mLastTripInstantConsumptionText.setText(instantConsumption + " km/l");
            mLastTripConsumptionText.setText("Consumption " + TelemetryFormatter.formatFuelConsumption(mTelemetry.getLastTrip().getAverageFuelConsumption()) + " km/l");
            sendEmptyMessageDelayed(0, 3000);
        }
    };

    /**
     * Ticks once per second while a trip runs: adds the distance covered in one second at the
     * current speed, refreshes the distance and duration texts, writes them into the trip, saves,
     * and posts itself again after 1000 ms.
     */
    @SuppressLint("HandlerLeak")
    private Handler mLastTripHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            // Speed is in km/h, so one second covers speed / 3600 km: at 72 km/h each tick adds
            // 0.02 km.
            mLastTripDistance += mLastTripSpeed.getProgress() / 3600.0f;
            // Shows three decimals in the default locale plus the truncated whole kilometres, so
            // 1.2345 reads 1.235 km (1 km).
            mLastTripDistanceText.setText("Distance " + String.format(Locale.getDefault(), "%.3f", mLastTripDistance) + " km" + " (" + String.valueOf((int)mLastTripDistance) + " km)");
            // The trip stores whole kilometres, so it stays 0 until mLastTripDistance passes 1.0.
            mTelemetry.getLastTrip().setDistance((int)mLastTripDistance);
            // Duration and end date come from the same now, so the stored end minus start always
            // equals the stored duration.
            long now = Calendar.getInstance().getTimeInMillis();
            mLastTripDurationText.setText("Duration " + TelemetryFormatter.formatFullDuration(now - mLastTripStartDate) + " (" + TelemetryFormatter.formatDuration(now - mLastTripStartDate) + " min" + ")");
            mTelemetry.getLastTrip().setDuration(now - mLastTripStartDate);
            mTelemetry.getLastTrip().setEndDate(now);
            SharedPreferencesManager.getInstance().saveTelemetry(mTelemetry);
            sendEmptyMessageDelayed(0, 1000);
        }
    };

    /**
     * Shared by all four tire views. Each click moves that tire one step through mTireStatus,
     * wrapping from not supported back to unknown. It then updates the image and label, writes the
     * new status into the TiresPressure field chosen by view id, and saves.
     */
    private View.OnClickListener mTireClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag holds the current index, stored by setTireImage or by an earlier click; with
            // four names, index 3 plus 1 wraps to 0.
            int status = (Integer.parseInt(v.getTag().toString()) + 1) % mTireStatus.length;
            if (v instanceof ImageView)
            {
                ((ImageView)v).setImageResource(mContext.getResources().getIdentifier(mTireStatus[status], "drawable", mContext.getPackageName()));
            }
            // Storing the new index as the tag is what lets the next click continue the cycle.
            v.setTag(status);
            // Dropping the 12-character tire_status_ prefix and upper-casing gives the stored
            // text, so tire_status_not_supported becomes NOT_SUPPORTED, which setTireImage
            // recognizes when the screen is refilled.
            String tStatus = mTireStatus[status].substring(12).toUpperCase();
            // A view with none of the four ids still gets its new tag and image, and the telemetry
            // is saved unchanged.
            if (v.getId() == R.id.tireLeftFront)
            {
                mTireLeftFrontText.setText(tStatus);
                mTelemetry.getTiresPressure().setLeftFront(tStatus);
            }
            else if (v.getId() == R.id.tireLeftRear)
            {
                mTireLeftRearText.setText(tStatus);
                mTelemetry.getTiresPressure().setLeftRear(tStatus);
            }
            else if (v.getId() == R.id.tireRightFront)
            {
                mTireRightFrontText.setText(tStatus);
                mTelemetry.getTiresPressure().setRightFront(tStatus);
            }
            else if (v.getId() == R.id.tireRightRear)
            {
                mTireRightRearText.setText(tStatus);
                mTelemetry.getTiresPressure().setRightRear(tStatus);
            }
            SharedPreferencesManager.getInstance().saveTelemetry(mTelemetry);
        }
    };

    /**
     * The widgets are built first because initView reads and configures every field that
     * createView assigns.
     */
    TelemetrySimulationViewHelper(Activity context, TelemetryBO telemetry)
    {
        mContext = context;
        mTelemetry = telemetry;
        createView();
        initView();
    }

    /**
     * Turns a fraction into percentage text with two decimals in the default locale. Zero or a
     * negative value gives 0. Anything above 0.99 counts as complete, so 0.995 shows 100.00 rather
     * than 99.50, while 0.457 shows 45.70.
     */
    private String formatProgress(float value)
    {
        if (value <= 0)
        {
            return "0";
        }

        if (value > .99f)
        {
            value = 1.0f;
        }
        return String.format(Locale.getDefault(), "%.2f", 100 * value);
    }

    /**
     * Draws the oil change bar, a text with the percentage and a kilometre range, and a status
     * icon. The range starts at the target minus the offset that TelemetryReviewOffset gives for
     * the current review period. If that offset were 10000 and the target 25000, the text would
     * end in 15000 - 25000.
     */
    private void showOilChangeDistanceProgressLabel(TelemetryBO telemetry)
    {
        // Stored progress is a fraction. Multiplying by 100 matches the bar max of 100, and
        // the cast truncates, so 0.457 shows as 45.
        mOilReviewProgress.setProgress((int) (100 * telemetry.getReview().getOilChangeProgress()));
        int reviewPeriod = telemetry.getReview().getCarReviewPeriod();
        long rangeStart = 0;
        // A target of 0 marks it unset, and the range then stays 0 - 0 instead of going below
        // zero.
        if (telemetry.getReview().getNextOilChangeDistance() > 0)
        {
            rangeStart = telemetry.getReview().getNextOilChangeDistance() - TelemetryReviewOffset.DISTANCE_OFFSET_TO_CHANGE_OIL.offset(reviewPeriod);
        }
        mOilReviewText.setText(formatProgress(telemetry.getReview().getOilChangeProgress()) + "% / " + rangeStart + " - " + telemetry.getReview().getNextOilChangeDistance());
        // The icon is looked up by name at run time as oil_ plus the lower-cased status; an unset
        // target shows the first-use icon whatever the status holds.
        if (telemetry.getReview().getNextOilChangeDistance() > 0)
        {
            mOilReviewStatus.setImageResource(mContext.getResources().getIdentifier("oil_" + telemetry.getReview().getOilChangeStatus().toLowerCase(), "drawable", this.mContext.getPackageName()));
        }
        else
        {
            mOilReviewStatus.setImageResource(mContext.getResources().getIdentifier("oil_status_first_use", "drawable", this.mContext.getPackageName()));
        }
    }

    /**
     * Same steps as the oil label, using the alignment target, progress, status and alignment
     * offset, with alignment_ icon names.
     */
    private void showAlignmentDistanceProgressLabel(TelemetryBO telemetry)
    {
        mTiresAlignmentProgress.setProgress((int) (100 * telemetry.getReview().getAlignmentProgress()));
        int reviewPeriod = telemetry.getReview().getCarReviewPeriod();
        long rangeStart = 0;
        if (telemetry.getReview().getNextAlignmentDistance() > 0)
        {
            rangeStart = telemetry.getReview().getNextAlignmentDistance() - TelemetryReviewOffset.DISTANCE_OFFSET_TO_ALIGN_TIRES.offset(reviewPeriod);
        }
        mTiresAlignmentText.setText(formatProgress(telemetry.getReview().getAlignmentProgress()) + "% / " + rangeStart + " - " + telemetry.getReview().getNextAlignmentDistance());
        if (telemetry.getReview().getNextAlignmentDistance() > 0)
        {
            mTiresAlignmentStatus.setImageResource(mContext.getResources().getIdentifier("alignment_" + telemetry.getReview().getAlignmentStatus().toLowerCase(), "drawable", this.mContext.getPackageName()));
        }
        else
        {
            mTiresAlignmentStatus.setImageResource(mContext.getResources().getIdentifier("alignment_status_first_use", "drawable", this.mContext.getPackageName()));
        }
    }

    /**
     * Same steps for the review distance. It reads the distance-specific progress and status
     * fields, not the overall review status that the reset listener also clears.
     */
    private void showCarReviewDistanceProgressLabel(TelemetryBO telemetry)
    {
        mCarReviewProgress.setProgress((int) (100 * telemetry.getReview().getCarReviewDistanceProgress()));
        int reviewPeriod = telemetry.getReview().getCarReviewPeriod();
        long rangeStart = 0;
        if (telemetry.getReview().getNextCarReviewDistance() > 0)
        {
            rangeStart = telemetry.getReview().getNextCarReviewDistance() - TelemetryReviewOffset.DISTANCE_OFFSET_TO_REVIEW_CAR.offset(reviewPeriod);
        }
        mCarReviewText.setText(formatProgress(telemetry.getReview().getCarReviewDistanceProgress()) + "% / " + rangeStart + " - " + telemetry.getReview().getNextCarReviewDistance());
        if (telemetry.getReview().getNextCarReviewDistance() > 0)
        {
            mCarReviewStatus.setImageResource(mContext.getResources().getIdentifier("review_" + telemetry.getReview().getCarReviewDistanceStatus().toLowerCase(), "drawable", this.mContext.getPackageName()));
        }
        else
        {
            mCarReviewStatus.setImageResource(mContext.getResources().getIdentifier("review_status_first_use", "drawable", this.mContext.getPackageName()));
        }
    }

    /**
     * Date counterpart of the review label. The range starts reviewPeriod months before the next
     * review date, computed by parsing the date, adding a negative month count and formatting it
     * again. An empty date string marks it unset, which leaves the range start empty and shows the
     * first-use icon. A line break follows the percentage.
     */
    private void showCarReviewDateProgressLabel(TelemetryBO telemetry)
    {
        mCarReviewDateProgress.setProgress((int) (100 * telemetry.getReview().getCarReviewDateProgress()));
        int reviewPeriod = telemetry.getReview().getCarReviewPeriod();
        String rangeStart = "";
        if (telemetry.getReview().getNextCarReviewDate().length() > 0)
        {
            rangeStart = DateUtils.formatDate(DateUtils.addMonth(DateUtils.parseDateToLong(telemetry.getReview().getNextCarReviewDate()), -reviewPeriod));
        }
        mCarReviewDateText.setText(formatProgress(telemetry.getReview().getCarReviewDateProgress()) + "% \n " + rangeStart + " - " + telemetry.getReview().getNextCarReviewDate());
        if (telemetry.getReview().getNextCarReviewDate().length() > 0)
        {
            mCarReviewDateStatus.setImageResource(mContext.getResources().getIdentifier("review_" + telemetry.getReview().getCarReviewDateStatus().toLowerCase(), "drawable", this.mContext.getPackageName()));
        }
        else
        {
            mCarReviewDateStatus.setImageResource(mContext.getResources().getIdentifier("review_status_first_use", "drawable", this.mContext.getPackageName()));
        }
    }

    /**
     * Redraws all four review displays from mTelemetry; each caller recomputes the review data
     * first.
     */
    private void updateReviewProgressLabels()
    {
        showOilChangeDistanceProgressLabel(mTelemetry);
        showAlignmentDistanceProgressLabel(mTelemetry);
        showCarReviewDistanceProgressLabel(mTelemetry);
        showCarReviewDateProgressLabel(mTelemetry);
    }

    /**
     * The odometer bar reaches up to the farthest review target, so targets of 15000, 0 and 20000
     * give a maximum of 20000; with no target set it falls back to 100000.
     */
    private void setMaxOdometerValue(TelemetryBO telemetry)
    {
        int max = Math.max(Math.max(telemetry.getReview().getNextOilChangeDistance(), telemetry.getReview().getNextAlignmentDistance()), telemetry.getReview().getNextCarReviewDistance());
        mOdometer.setMax(max == 0 ? 100000 : max);
    }

    /**
     * Button texts show each target or a placeholder. The review button puts the distance on the
     * first line and the date on the second. Zero and the empty date are the unset markers that
     * the reset listeners write.
     */
    private void setReviewInputLabels()
    {
        mAddNextOilChangeDistance.setText(mTelemetry.getReview().getNextOilChangeDistance() > 0 ? TelemetryFormatter.formatDistance(mTelemetry.getReview().getNextOilChangeDistance()) + " km" : "No distance");
        mAddNextAlignmentDistance.setText(mTelemetry.getReview().getNextAlignmentDistance() > 0 ? TelemetryFormatter.formatDistance(mTelemetry.getReview().getNextAlignmentDistance()) + " km" : "No distance");
        mAddNextCarReview.setText((mTelemetry.getReview().getNextCarReviewDistance() > 0 ? TelemetryFormatter.formatDistance(mTelemetry.getReview().getNextCarReviewDistance()) + " km" : "No distance") + "\n" + (mTelemetry.getReview().getNextCarReviewDate().length() > 0 ? TelemetryFormatter.formatCarReviewDate(DateUtils.parseDateToLong(mTelemetry.getReview().getNextCarReviewDate())) : "No date"));
    }

    /**
     * Common final step after any review edit. The button texts and odometer range follow the new
     * targets. calculateReviewData then runs before the save, so whatever it writes into
     * mTelemetry is stored, and the labels are drawn last from those values.
     */
    private void persistTelemetryAndUpdateUI()
    {
        setReviewInputLabels();
        setMaxOdometerValue(mTelemetry);
        // Uses the committed odometer from general data, not the seek bar's current drag position.
        TelemetryController.calculateReviewData(mTelemetry, mTelemetry.getGeneralData().getOdometer());
        SharedPreferencesManager.getInstance().saveTelemetry(mTelemetry);
        updateReviewProgressLabels();
    }

    /**
     * Maps stored status text to an mTireStatus index, ignoring case, and sets both the image and
     * the tag so clicks continue from it. Text other than NORMAL, LOW or NOT_SUPPORTED falls to
     * index 0, the unknown image. A null status leaves the image and tag as they were.
     */
    private void setTireImage(ImageView tireView, String status)
    {
        if (status != null)
        {
            int statusIndex = 0;
            if (status.toUpperCase().equals("NORMAL"))
            {
                statusIndex = 1;
            }
            else if (status.toUpperCase().equals("LOW"))
            {
                statusIndex = 2;
            }
            else if (status.toUpperCase().equals("NOT_SUPPORTED"))
            {
                statusIndex = 3;
            }
            tireView.setImageResource(this.mContext.getResources().getIdentifier(mTireStatus[statusIndex], "drawable", this.mContext.getPackageName()));
            tireView.setTag(statusIndex);
        }
    }

    /**
     * Sends message 0 only if none is pending; a second send would start a second
     * self-rescheduling chain and double the sampling rate.
     */
    private void startLastTripInstantConsumptionHandler()
    {
        if (!mLastTripInstantConsumptionHandler.hasMessages(0))
        {
            mLastTripInstantConsumptionHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Removing the pending message ends the chain, since only handleMessage posts the next one.
     */
    private void stopLastTripInstantConsumptionHandler()
    {
        if (mLastTripInstantConsumptionHandler.hasMessages(0))
        {
            mLastTripInstantConsumptionHandler.removeMessages(0);
        }
    }

    /**
     * Same guard for the trip clock: one pending message gives one tick per second, while two
     * would add distance twice per second.
     */
    private void startLastTripHandler()
    {
        if (!mLastTripHandler.hasMessages(0))
        {
            mLastTripHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Besides stopping the clock, this empties the queue that the speed listener checks with
     * hasMessages(0) to tell whether a trip runs.
     */
    private void stopLastTripHandler()
    {
        if (mLastTripHandler.hasMessages(0))
        {
            mLastTripHandler.removeMessages(0);
        }
    }

    /**
     * Rotation is faster at higher speed because the duration is max minus progress plus 200 ms.
     * With max 1000, a speed of 20 gives 1180 ms and a speed of 1000 gives 200 ms. The duration is
     * set before each start, so every call uses the current speed.
     */
    private void setTireImageAnimated(boolean animate)
    {
        if (animate)
        {
            mTireAnimation.setDuration(mLastTripSpeed.getMax() - mLastTripSpeed.getProgress() + 200);
            mTireImage.startAnimation(mTireAnimation);
        }
        else
        {
            mTireImage.clearAnimation();
        }
    }

    /**
     * Only the reset-all icon is exposed, and the caller decides what its click does, for example
     * calling resetAllData.
     */
    void setResetClickListener(View.OnClickListener listener)
    {
        mResetAllData.setOnClickListener(listener);
    }

    /**
     * Inflates the layout without a parent and caches each widget reference. It reads nothing from
     * mTelemetry, so it runs once from the constructor while initView may run many times. The tire
     * click listener is attached here because it never changes.
     */
    private void createView()
    {
        mView = mContext.getLayoutInflater().inflate(R.layout.telemetry_data_input, null);
        mResetAllData = (ImageView) mView.findViewById(R.id.resetTelemetry);
        mReviewPeriodGroup = (RadioGroup) mView.findViewById(R.id.reviewPeriod);
        mOdometer = (SeekBar) mView.findViewById(R.id.odometerProgressBar);
        mFuel = (SeekBar) mView.findViewById(R.id.fuelProgressBar);
        mOdometerText = (TextView) mView.findViewById(R.id.odometerText);
        mFuelText = (TextView) mView.findViewById(R.id.fuelText);
        mFuelImage = (ImageView) mView.findViewById(R.id.fuelImage);
        mOilReviewProgress = (ProgressBar) mView.findViewById(R.id.oilReviewProgress);
        mTiresAlignmentProgress = (ProgressBar) mView.findViewById(R.id.tireAlignmentProgress);
        mCarReviewProgress = (ProgressBar) mView.findViewById(R.id.carReviewProgress);
        mCarReviewDateProgress = (ProgressBar) mView.findViewById(R.id.carReviewDateProgress);
        mOilReviewText = (TextView) mView.findViewById(R.id.oilReviewProgressText);
        mTiresAlignmentText = (TextView) mView.findViewById(R.id.tireAlignmentProgressText);
        mCarReviewText = (TextView) mView.findViewById(R.id.carReviewProgressText);
        mCarReviewDateText = (TextView) mView.findViewById(R.id.carReviewDateProgressText);
        mOilReviewStatus = (ImageView) mView.findViewById(R.id.oilReviewProgressStatus);
        mTiresAlignmentStatus = (ImageView) mView.findViewById(R.id.tireAlignmentStatus);
        mCarReviewStatus = (ImageView) mView.findViewById(R.id.carReviewProgressStatus);
        mCarReviewDateStatus = (ImageView) mView.findViewById(R.id.carReviewDateProgressStatus);
        mAddNextOilChangeDistance = (Button) mView.findViewById(R.id.addNextOilChangeDistance);
        mAddNextAlignmentDistance = (Button) mView.findViewById(R.id.addNextAlignmentDistance);
        mAddNextCarReview = (Button) mView.findViewById(R.id.addNextCarReview);
        mTireLeftFrontText = (TextView) mView.findViewById(R.id.tireLeftFrontText);
        mTireLeftRearText = (TextView) mView.findViewById(R.id.tireLeftRearText);
        mTireRightFrontText = (TextView) mView.findViewById(R.id.tireRightFrontText);
        mTireRightRearText = (TextView) mView.findViewById(R.id.tireRightRearText);
        mLastTripInstantConsumptionProgress = (ProgressBar) mView.findViewById(R.id.lastTripInstantConsumption);
        mLastTripInstantConsumptionText = (TextView) mView.findViewById(R.id.lastTripInstantConsumptionText);
        mLastTripStartButton = (Button) mView.findViewById(R.id.lastTripStart);
        mLastTripSpeed = (SeekBar) mView.findViewById(R.id.lastTripSpeedBar);
        mLastTripSpeedText = (TextView) mView.findViewById(R.id.lastTripSpeedBarText);
        mLastTripDistanceText = (TextView) mView.findViewById(R.id.lastTripDistance);
        mLastTripDurationText = (TextView) mView.findViewById(R.id.lastTripDuration);
        mLastTripConsumptionText = (TextView) mView.findViewById(R.id.lastTripConsumption);
        mResetLastTrip = (ImageView) mView.findViewById(R.id.resetLastTrip);
        mLastTripConsumptionInput = (EditText) mView.findViewById(R.id.lastTripConsumptionInput);
        mLastTripDistanceInput = (EditText) mView.findViewById(R.id.lastTripDistanceInput);
        mLastTripDurationInput = (EditText) mView.findViewById(R.id.lastTripDurationInput);
        mTireLeftFront = (ImageView) mView.findViewById(R.id.tireLeftFront);
        mTireLeftRear = (ImageView) mView.findViewById(R.id.tireLeftRear);
        mTireRightFront = (ImageView) mView.findViewById(R.id.tireRightFront);
        mTireRightRear = (ImageView) mView.findViewById(R.id.tireRightRear);
        mTireLeftFront.setOnClickListener(mTireClickListener);
        mTireLeftRear.setOnClickListener(mTireClickListener);
        mTireRightFront.setOnClickListener(mTireClickListener);
        mTireRightRear.setOnClickListener(mTireClickListener);
        mTireImage = (ImageView) mView.findViewById(R.id.tireImage);
        mTireAnimation = AnimationUtils.loadAnimation(mContext, R.anim.amin_rotate);
        mResetTiresPressure = (ImageView) mView.findViewById(R.id.resetTiresPressure);
        mResetNextOilChangeDistance = (ImageView) mView.findViewById(R.id.resetNextOilChangeDistance);
        mResetNextAlignmentDistance = (ImageView) mView.findViewById(R.id.resetNextAlignmentDistance);
        mResetNextCarReview = (ImageView) mView.findViewById(R.id.resetNextCarReview);
        mLastTripTab = (TabHost) mView.findViewById(R.id.lastTripTab);
        // setup() must run before addTab on a TabHost found by id. The tags Manual and Auto are
        // the strings the tab change listener compares against, and the indicators are left empty.
        mLastTripTab.setup();
        TabHost.TabSpec spec = mLastTripTab.newTabSpec("Manual");
        spec.setContent(R.id.tab1);
        spec.setIndicator("");
        mLastTripTab.addTab(spec);
        spec = mLastTripTab.newTabSpec("Auto");
        spec.setContent(R.id.tab2);
        spec.setIndicator("");
        mLastTripTab.addTab(spec);
        mCheckNotificationsButton = (Button) mView.findViewById(R.id.checkNotifications);
    }

    /**
     * Starts a simulated trip from zero: clears the counters, stamps the start time, resets the
     * trip fields, saves, and starts both handlers. The button text becomes Stop, which the start
     * button listener reads as the running state.
     */
    private void doStartLastTrip()
    {
        mLastTripStartButton.setText("Stop");
        mLastTripInstantConsumptionSum = 0;
        mLastTripInstantConsumptionCount = 0;
        mLastTripDistance = 0;
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.MILLISECOND, 0);
        mLastTripStartDate = cal.getTimeInMillis();
        mTelemetry.getLastTrip().setStartDate(mLastTripStartDate);
        // End equals start, so the trip has zero length until the first tick.
        mTelemetry.getLastTrip().setEndDate(mTelemetry.getLastTrip().getStartDate());
        mTelemetry.getLastTrip().setAverageFuelConsumption(0);
        mTelemetry.getLastTrip().setDistance(0);
        SharedPreferencesManager.getInstance().saveTelemetry(mTelemetry);
        startLastTripInstantConsumptionHandler();
        startLastTripHandler();
        // Tires spin only if the current speed is above zero; at speed 0 the clock runs without
        // animation.
        setTireImageAnimated(mLastTripSpeed.getProgress() > 0);
    }

    /**
     * Handlers stop before the speed is reset because setting the progress can run the speed
     * listener, which checks mLastTripHandler.hasMessages(0); with nothing pending, the animation
     * is cleared. The saved trip keeps the values the last tick wrote.
     */
    private void doStopLastTrip()
    {
        stopLastTripInstantConsumptionHandler();
        stopLastTripHandler();
        mLastTripInstantConsumptionProgress.setProgress(0);
        mLastTripInstantConsumptionText.setText("0 km/l");
        mLastTripStartButton.setText("Start");
        // Back to the default speed of 20 km/h that initView also sets.
        mLastTripSpeed.setProgress(20);
        setTireImageAnimated(false);
    }

    /**
     * A negative consumption is the not-set marker that the consumption watcher writes for empty
     * input.
     */
    private void updateLastTripConsumptionText()
    {
        if (mTelemetry.getLastTrip().getAverageFuelConsumption() >= 0)
        {
            mLastTripConsumptionText.setText("Consumption " + TelemetryFormatter.formatFuelConsumption(mTelemetry.getLastTrip().getAverageFuelConsumption()) + " km/l");
        }
        else
        {
            mLastTripConsumptionText.setText("Consumption -- Not set");
        }
    }

    /**
     * One decimal is written, so 7.46 appears as 7.5; a not-set value leaves the input empty.
     */
    private void fillLastTripConsumptionInput()
    {
        if (mTelemetry.getLastTrip().getAverageFuelConsumption() >= 0)
        {
            // Locale.ENGLISH keeps '.' as the decimal separator, so the consumption watcher can
            // read this text back with Float.parseFloat. A default locale could write "7,5"
            // instead.
            mLastTripConsumptionInput.setText(String.format(Locale.ENGLISH, "%.1f", mTelemetry.getLastTrip().getAverageFuelConsumption()));
        }
        else
        {
            mLastTripConsumptionInput.setText("");
        }
    }

    /**
     * A negative distance, written as -1 by the distance watcher, is shown as not set.
     */
    private void updateLastTripDistanceText()
    {
        if (mTelemetry.getLastTrip().getDistance() >= 0)
        {
            mLastTripDistanceText.setText("Distance " + TelemetryFormatter.formatDistance(mTelemetry.getLastTrip().getDistance()) + " km");
        }
        else
        {
            mLastTripDistanceText.setText("Distance -- Not set");
        }
    }

    /**
     * Whole kilometres go into the input, or nothing for the -1 marker.
     */
    private void fillLastTripDistanceInput()
    {
        if (mTelemetry.getLastTrip().getDistance() >= 0)
        {
            mLastTripDistanceInput.setText(String.valueOf(mTelemetry.getLastTrip().getDistance()));
        }
        else
        {
            mLastTripDistanceInput.setText("");
        }
    }

    /**
     * Duration is stored in milliseconds and shown through TelemetryFormatter.formatDuration with
     * a min suffix; negative values are the not-set marker.
     */
    private void updateLastTripDurationText()
    {
        if (mTelemetry.getLastTrip().getDuration() >= 0)
        {
            mLastTripDurationText.setText("Duration " + TelemetryFormatter.formatDuration(mTelemetry.getLastTrip().getDuration()) + " min");
        }
        else
        {
            mLastTripDurationText.setText("Duration -- Not set");
        }
    }

    /**
     * The input gets the same formatted value, which the duration watcher reads back as minutes
     * and multiplies by 60000.
     */
    private void fillLastTripDurationInput()
    {
        if (mTelemetry.getLastTrip().getDuration() >= 0)
        {
            mLastTripDurationInput.setText(TelemetryFormatter.formatDuration(mTelemetry.getLastTrip().getDuration()));
        }
        else
        {
            mLastTripDurationInput.setText("");
        }
    }

    /**
     * Fills the trip inputs and texts from the saved trip. The fill is not an edit, so the input
     * watchers leave the trip as it is.
     */
    private void showSavedLastTrip()
    {
        // Set before the first setText, because setText on an EditText calls its text watchers
        // synchronously.
        mFillingLastTripInputs = true;
        fillLastTripConsumptionInput();
        fillLastTripDistanceInput();
        fillLastTripDurationInput();
        // Cleared before the text updates, which touch only TextViews and never reach the
        // watchers.
        mFillingLastTripInputs = false;
        updateLastTripConsumptionText();
        updateLastTripDistanceText();
        updateLastTripDurationText();
    }

    /**
     * Fills every widget from mTelemetry and attaches all listeners. It runs from the constructor
     * and again after the trip, tires or all data are reset. Click, tab, radio and seek bar
     * listeners go through setters that replace the earlier listener, so repeated calls keep one
     * of each.
     */
    private void initView()
    {
        // The maximum is set before the progress, so an odometer above the bar's previous maximum
        // is not clamped.
        setMaxOdometerValue(mTelemetry);
        mFuel.setMax(100);
        mOdometerText.setText("Odometer " + TelemetryFormatter.formatDistance(mTelemetry.getGeneralData().getOdometer()) + " km");
        // On a repeated call the odometer and fuel listeners from the earlier call are still
        // attached, so a changed progress here also runs them.
        mOdometer.setProgress(mTelemetry.getGeneralData().getOdometer());
        mFuelText.setText("Fuel " + String.valueOf(mTelemetry.getGeneralData().getFuel().getLevel()) + "%");
        mFuel.setProgress(mTelemetry.getGeneralData().getFuel().getLevel());
        // An empty fuel state shows the fuel_low image; otherwise the name is fuel_ plus the
        // lower-cased state.
        if (mTelemetry.getGeneralData().getFuel().getState().length() > 0)
        {
            mFuelImage.setImageResource(this.mContext.getResources().getIdentifier("fuel_" + mTelemetry.getGeneralData().getFuel().getState().toLowerCase(), "drawable", this.mContext.getPackageName()));
        }
        else
        {
            mFuelImage.setImageResource(this.mContext.getResources().getIdentifier("fuel_low", "drawable", this.mContext.getPackageName()));
        }
        mOilReviewProgress.setMax(100);
        showOilChangeDistanceProgressLabel(mTelemetry);
        mTiresAlignmentProgress.setMax(100);
        showAlignmentDistanceProgressLabel(mTelemetry);
        mCarReviewProgress.setMax(100);
        showCarReviewDistanceProgressLabel(mTelemetry);
        showCarReviewDateProgressLabel(mTelemetry);
        setReviewInputLabels();
        // Images and tags come from the stored tire statuses, and the labels then show the raw
        // stored text.
        setTireImage(mTireLeftFront, mTelemetry.getTiresPressure().getLeftFront());
        setTireImage(mTireLeftRear, mTelemetry.getTiresPressure().getLeftRear());
        setTireImage(mTireRightFront, mTelemetry.getTiresPressure().getRightFront());
        setTireImage(mTireRightRear, mTelemetry.getTiresPressure().getRightRear());
        mTireLeftFrontText.setText(mTelemetry.getTiresPressure().getLeftFront());
        mTireLeftRearText.setText(mTelemetry.getTiresPressure().getLeftRear());
        mTireRightFrontText.setText(mTelemetry.getTiresPressure().getRightFront());
        mTireRightRearText.setText(mTelemetry.getTiresPressure().getRightRear());
        // Samples run from 1 to 14, all within this maximum of 15.
        mLastTripInstantConsumptionProgress.setMax(15);
        mLastTripInstantConsumptionText.setText("0 km/l");
        // Speed runs from 0 to 1000 km/h, and setTireImageAnimated derives the rotation duration
        // from this maximum.
        mLastTripSpeed.setMax(1000);
        mLastTripSpeed.setProgress(20);
        mLastTripSpeedText.setText("Speed " + mLastTripSpeed.getProgress() + " km/h");
        // Refills the trip inputs while the watchers are suppressed, then the trip texts.
        showSavedLastTrip();

        // Zero progress and an empty status join the zero distance. After
        // persistTelemetryAndUpdateUI the label shows the first-use icon and a 0 - 0 range, and
        // then the OIL notified flags for both Sync and Gear are set to false.
        mResetNextOilChangeDistance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String status = "";
                // A distance of 0 marks the target as unset.
                mTelemetry.getReview().setNextOilChangeDistance(0);
                mTelemetry.getReview().setOilChangeProgress(0);
                mTelemetry.getReview().setOilChangeStatus(status);
                persistTelemetryAndUpdateUI();
                SharedPreferencesManager.getInstance().setCarMaintenanceNotifiedOnSync(CarMaintenanceType.TYPE_OIL, false);
                SharedPreferencesManager.getInstance().setCarMaintenanceNotifiedOnGear(CarMaintenanceType.TYPE_OIL, false);
            }
        });

        // Same steps as the oil reset, for the alignment target and its ALIGNMENT notified flags.
        mResetNextAlignmentDistance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String status = "";
                mTelemetry.getReview().setNextAlignmentDistance(0);
                mTelemetry.getReview().setAlignmentProgress(0);
                mTelemetry.getReview().setAlignmentStatus(status);
                persistTelemetryAndUpdateUI();
                SharedPreferencesManager.getInstance().setCarMaintenanceNotifiedOnSync(CarMaintenanceType.TYPE_ALIGNMENT, false);
                SharedPreferencesManager.getInstance().setCarMaintenanceNotifiedOnGear(CarMaintenanceType.TYPE_ALIGNMENT, false);
            }
        });

        // Clears the distance, the date and all three review progress and status pairs, not only
        // the two that the labels show, then sets the REVIEW notified flags to false.
        mResetNextCarReview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String status = "";
                // Distance 0 and an empty date together mark the review as unset.
                mTelemetry.getReview().setNextCarReviewDistance(0);
                mTelemetry.getReview().setNextCarReviewDate("");
                mTelemetry.getReview().setCarReviewDistanceProgress(0);
                mTelemetry.getReview().setCarReviewDistanceStatus(status);
                mTelemetry.getReview().setCarReviewDateProgress(0);
                mTelemetry.getReview().setCarReviewDateStatus(status);
                mTelemetry.getReview().setCarReviewProgress(0);
                mTelemetry.getReview().setCarReviewStatus(status);
                persistTelemetryAndUpdateUI();
                SharedPreferencesManager.getInstance().setCarMaintenanceNotifiedOnSync(CarMaintenanceType.TYPE_REVIEW, false);
                SharedPreferencesManager.getInstance().setCarMaintenanceNotifiedOnGear(CarMaintenanceType.TYPE_REVIEW, false);
            }
        });

        // Replaces the trip with a new LastTrip, stops any running simulation, saves, and reruns
        // initView so the inputs and texts show the new trip.
        mResetLastTrip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTelemetry.setLastTrip(new TelemetryBO.LastTrip());
                doStopLastTrip();
                persistTelemetryAndUpdateUI();
                initView();
            }
        });

        // Only a switch to Manual acts. It stops the simulation and refills the manual inputs from
        // the trip the simulation last saved. A switch to Auto changes nothing until Start is
        // pressed.
        mLastTripTab.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                if (tabId.equals("Manual"))
                {
                    doStopLastTrip();
                    showSavedLastTrip();
                }
            }
        });

        mLastTripConsumptionInput.removeTextChangedListener(mLastTripConsumptionWatcher);
        mLastTripConsumptionInput.addTextChangedListener(mLastTripConsumptionWatcher = new BaseTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mFillingLastTripInputs) {
                    return;
                }
                // Empty text or a lone decimal point becomes -1, the not-set marker, since
                // Float.parseFloat cannot read either; 7.5 is stored as 7.5.
                mTelemetry.getLastTrip().setAverageFuelConsumption(s.length() > 0 && !".".equals(s.toString()) ? Float.parseFloat(s.toString()) : -1);
                updateLastTripConsumptionText();
                SharedPreferencesManager.getInstance().saveTelemetry(mTelemetry);
            }
        });

        mLastTripDistanceInput.removeTextChangedListener(mLastTripDistanceWatcher);
        mLastTripDistanceInput.addTextChangedListener(mLastTripDistanceWatcher = new BaseTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mFillingLastTripInputs) {
                    return;
                }
                // Empty input becomes -1; other text is read as whole kilometres.
                mTelemetry.getLastTrip().setDistance(s.length() > 0 ? Integer.parseInt(s.toString()) : -1);
                updateLastTripDistanceText();
                SharedPreferencesManager.getInstance().saveTelemetry(mTelemetry);
            }
        });

        mLastTripDurationInput.removeTextChangedListener(mLastTripDurationWatcher);
        mLastTripDurationInput.addTextChangedListener(mLastTripDurationWatcher = new BaseTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mFillingLastTripInputs) {
                    return;
                }
                if (s.length() > 0)
                {
                    // Input is in minutes. The long 60000L keeps the product out of int overflow:
                    // 40000 minutes is 2,400,000,000 ms, above the int limit. 30 minutes gives
                    // 1,800,000 ms.
                    mTelemetry.getLastTrip().setDuration(60000L * Integer.parseInt(s.toString()));
                    // The edit time becomes the start and the end lies one duration later, so end
                    // minus start equals the stored duration.
                    long now = Calendar.getInstance().getTimeInMillis();
                    long end = now + mTelemetry.getLastTrip().getDuration();
                    mTelemetry.getLastTrip().setStartDate(now);
                    mTelemetry.getLastTrip().setEndDate(end);
                }
                else
                {
                    // Clearing the input marks duration, start and end as not set with -1.
                    mTelemetry.getLastTrip().setDuration(-1);
                    mTelemetry.getLastTrip().setStartDate(-1);
                    mTelemetry.getLastTrip().setEndDate(-1);
                }
                updateLastTripDurationText();
                SharedPreferencesManager.getInstance().saveTelemetry(mTelemetry);
            }
        });

        mResetTiresPressure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh TiresPressure replaces all four statuses; initView then redraws the tire
                // images and labels from it.
                mTelemetry.setTiresPressure(new TelemetryBO.TiresPressure());
                persistTelemetryAndUpdateUI();
                initView();
            }
        });

        // Opens a non-cancelable dialog with a numeric input of at most six digits, filled with
        // the current target (0 when unset). Cancel only dismisses. Save validates and then
        // stores, recomputes and sets the OIL notified flags to false, or shows an error and
        // leaves the target unchanged.
        mAddNextOilChangeDistance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final EditText distanceInput = new EditText(mContext);
                distanceInput.setFilters(new InputFilter[] {new InputFilter.LengthFilter(6)});
                distanceInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                distanceInput.setText(String.valueOf(mTelemetry.getReview().getNextOilChangeDistance()));
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setView(distanceInput);
                builder.setTitle("Enter next oil change distance").setCancelable(false).setNeutralButton("Cancel", null).setPositiveButton("Save",  new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Empty input and zero, however many digits, are rejected. The length filter
                        // allows at most six digits, so the value is at most 999999 and fits in an int.
                        if (distanceInput.getText().length() > 0 && Integer.parseInt(distanceInput.getText().toString()) > 0)
                        {
                            mTelemetry.getReview().setNextOilChangeDistance(Integer.parseInt(distanceInput.getText().toString()));
                            persistTelemetryAndUpdateUI();
                            SharedPreferencesManager.getInstance().setCarMaintenanceNotifiedOnSync(CarMaintenanceType.TYPE_OIL, false);
                            SharedPreferencesManager.getInstance().setCarMaintenanceNotifiedOnGear(CarMaintenanceType.TYPE_OIL, false);
                        }
                        else
                        {
                            new AlertDialog.Builder(mContext).setTitle("Invalid value").setCancelable(false).setMessage("The value must be greater than zero").setNeutralButton("Close", null).show();
                        }
                    }
                }).show();
                // Selecting everything after show lets typing replace the filled-in value.
                distanceInput.setSelectAllOnFocus(true);
                distanceInput.selectAll();
                // new Handler() posts to this thread's Looper. The 200 ms delay gives the freshly
                // shown dialog time to attach and focus the input before the keyboard is
                // requested, and imm is checked because getSystemService can return null.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null)
                        {
                            imm.showSoftInput(distanceInput, 0);
                        }
                    }
                }, 200);
            }
        });

        // Same dialog flow as the oil target, for the alignment target and its ALIGNMENT notified
        // flags.
        mAddNextAlignmentDistance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final EditText distanceInput = new EditText(mContext);
                distanceInput.setFilters(new InputFilter[] {new InputFilter.LengthFilter(6)});
                distanceInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                distanceInput.setText(String.valueOf(mTelemetry.getReview().getNextAlignmentDistance()));
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setView(distanceInput);
                builder.setTitle("Enter next alignment distance").setCancelable(false).setNeutralButton("Cancel", null).setPositiveButton("Save",  new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (distanceInput.getText().length() > 0 && Integer.parseInt(distanceInput.getText().toString()) > 0)
                        {
                            mTelemetry.getReview().setNextAlignmentDistance(Integer.parseInt(distanceInput.getText().toString()));
                            persistTelemetryAndUpdateUI();
                            SharedPreferencesManager.getInstance().setCarMaintenanceNotifiedOnSync(CarMaintenanceType.TYPE_ALIGNMENT, false);
                            SharedPreferencesManager.getInstance().setCarMaintenanceNotifiedOnGear(CarMaintenanceType.TYPE_ALIGNMENT, false);
                        }
                        else
                        {
                            new AlertDialog.Builder(mContext).setTitle("Invalid value").setCancelable(false).setMessage("The value must be greater than zero").setNeutralButton("Close", null).show();
                        }
                    }
                }).show();
                distanceInput.setSelectAllOnFocus(true);
                distanceInput.selectAll();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null)
                        {
                            imm.showSoftInput(distanceInput, 0);
                        }
                    }
                }, 200);
            }
        });

        // Builds a vertical panel with a distance input and a button that opens a date picker. The
        // button's own text carries the chosen date, or Select date while none is chosen, and Save
        // reads the date back from it.
        mAddNextCarReview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final LinearLayout panel = new LinearLayout(mContext);
                panel.setOrientation(LinearLayout.VERTICAL);
                final EditText distanceInput = new EditText(mContext);
                distanceInput.setFilters(new InputFilter[] {new InputFilter.LengthFilter(6)});
                distanceInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                distanceInput.setText(String.valueOf(mTelemetry.getReview().getNextCarReviewDistance()));
                final Button datePickerButton = new Button(mContext);
                datePickerButton.setGravity(Gravity.START);
                if (mTelemetry.getReview().getNextCarReviewDate().length() > 0)
                {
                    datePickerButton.setText(mTelemetry.getReview().getNextCarReviewDate());
                }
                else
                {
                    datePickerButton.setText("Select date");
                }
                datePickerButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The picker allows dates from tomorrow up to one review period in months
                        // from now; with a 6-month period, the latest choice is six months ahead.
                        Calendar minDate = Calendar.getInstance();
                        minDate.add(Calendar.DAY_OF_MONTH, 1); // +1 day
                        Calendar maxDate = Calendar.getInstance();
                        maxDate.add(Calendar.MONTH, mTelemetry.getReview().getCarReviewPeriod());
                        DatePickerDialog datePickerDialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                // Only year, month and day are replaced, so the time of day stays
                                // that of the moment the date was picked.
                                Calendar cal = Calendar.getInstance();
                                cal.set(Calendar.YEAR, year);
                                cal.set(Calendar.MONTH, monthOfYear);
                                cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                datePickerButton.setText(DateUtils.formatDate(cal.getTimeInMillis()));
                            }
                        }, minDate.get(Calendar.YEAR), minDate.get(Calendar.MONTH), minDate.get(Calendar.DAY_OF_MONTH));
                        // The dialog opens on tomorrow, which these bounds also make the earliest
                        // choice.
                        datePickerDialog.getDatePicker().setMinDate(minDate.getTimeInMillis());
                        datePickerDialog.getDatePicker().setMaxDate(maxDate.getTimeInMillis());
                        datePickerDialog.show();
                    }
                });
                TextView label = new TextView(mContext);
                label.setText("Next car review distance");
                panel.addView(label);
                panel.addView(distanceInput);
                TextView dateLabel = new TextView(mContext);
                dateLabel.setText("Next car review date");
                panel.addView(dateLabel);
                panel.addView(datePickerButton);
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setView(panel);
                builder.setTitle("Enter next review info").setCancelable(false).setNeutralButton("Cancel", null).setPositiveButton("Save",  new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Saving requires three things: a distance that is neither empty nor zero,
                        // a picked date, and a date not earlier than now. Otherwise nothing
                        // changes and an error dialog is shown.
                        if (distanceInput.getText().length() > 0 && Integer.parseInt(distanceInput.getText().toString()) > 0 && !datePickerButton.getText().toString().equals("Select date") && DateUtils.parseDateToLong(datePickerButton.getText().toString()) >= Calendar.getInstance().getTimeInMillis())
                        {
                            mTelemetry.getReview().setNextCarReviewDistance(Integer.parseInt(distanceInput.getText().toString()));
                            mTelemetry.getReview().setNextCarReviewDate(datePickerButton.getText().toString());
                            // The calendar event is scheduled from the new distance and date
                            // before the record is recomputed and saved.
                            TelemetryController.scheduleOrUpdateCarReviewEventInCalendar(mTelemetry);
                            persistTelemetryAndUpdateUI();
                            SharedPreferencesManager.getInstance().setCarMaintenanceNotifiedOnSync(CarMaintenanceType.TYPE_REVIEW, false);
                            SharedPreferencesManager.getInstance().setCarMaintenanceNotifiedOnGear(CarMaintenanceType.TYPE_REVIEW, false);
                        }
                        else
                        {
                            new AlertDialog.Builder(mContext).setTitle("Invalid value").setCancelable(false).setMessage("Distance and date are required.").setNeutralButton("Close", null).show();
                        }
                    }
                }).show();
                distanceInput.setSelectAllOnFocus(true);
                distanceInput.selectAll();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null)
                        {
                            imm.showSoftInput(distanceInput, 0);
                        }
                    }
                }, 200);
            }
        });

        // The 6-month button selects MONTHS_06, and any other id, including a cleared selection,
        // selects MONTHS_12. persistTelemetryAndUpdateUI then redraws the ranges, whose starts
        // depend on the period.
        mReviewPeriodGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                if (checkedId == R.id.reviewPeriod6)
                {
                    mTelemetry.getReview().setCarReviewPeriod(TelemetryOffsetPeriod.MONTHS_06);
                    persistTelemetryAndUpdateUI();
                }
                else
                {
                    mTelemetry.getReview().setCarReviewPeriod(TelemetryOffsetPeriod.MONTHS_12);
                    persistTelemetryAndUpdateUI();
                }
            }
        });

        // While dragging, review values are recomputed against the drag position and the labels
        // follow it, but this listener saves nothing and the stored odometer stays. On release the
        // position becomes the odometer, is recomputed once more and saved.
        mOdometer.setOnSeekBarChangeListener(new BaseOnSeekBarChangeListener()
        {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                mOdometerText.setText("Odometer " + TelemetryFormatter.formatDistance(progress) + " km");
                TelemetryController.calculateReviewData(mTelemetry, progress);
                updateReviewProgressLabels();
            }

            public void onStopTrackingTouch(SeekBar seekBar)
            {
                mTelemetry.getGeneralData().setOdometer(seekBar.getProgress());
                TelemetryController.calculateReviewData(mTelemetry, seekBar.getProgress());
                SharedPreferencesManager.getInstance().saveTelemetry(mTelemetry);
                updateReviewProgressLabels();
            }
        });

        // During a drag only the label, state and icon follow the bar; the level is stored and
        // saved on release. Progress is passed as a fraction, so 25 becomes 0.25.
        mFuel.setOnSeekBarChangeListener(new BaseOnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                mFuelText.setText("Fuel " + progress + "%");
                mTelemetry.getGeneralData().getFuel().setState(TelemetryController.getStateForFuelProgress(progress / 100f));
                mFuelImage.setImageResource(mContext.getResources().getIdentifier("fuel_" + mTelemetry.getGeneralData().getFuel().getState().toLowerCase(), "drawable", mContext.getPackageName()));
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                mTelemetry.getGeneralData().getFuel().setLevel(seekBar.getProgress());
                SharedPreferencesManager.getInstance().saveTelemetry(mTelemetry);
            }
        });

        // Tires spin only while a trip runs, detected by a pending trip tick, and the speed is not
        // zero. Each change restarts the rotation with a duration for the new speed.
        mLastTripSpeed.setOnSeekBarChangeListener(new BaseOnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                mLastTripSpeedText.setText("Speed " + progress + " km/h");
                setTireImageAnimated(mLastTripHandler.hasMessages(0) && progress != 0);
            }
        });

        // The button's text is the running state: Start begins a trip, and any other text stops
        // it.
        mLastTripStartButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if (mLastTripStartButton.getText().toString().equalsIgnoreCase("Start"))
                {
                    doStartLastTrip();
                }
                else
                {
                    doStopLastTrip();
                }
            }
        });

        // Each time the tab host is attached to a window, focus moves to the review button.
        mLastTripTab.removeOnAttachStateChangeListener(mLastTripTabAttachListener);
        mLastTripTab.addOnAttachStateChangeListener(mLastTripTabAttachListener = new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                mAddNextCarReview.requestFocus();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });

        // Disables the button until the request reports back, so it cannot be pressed again before
        // then. The reply is handled on the main Looper, which keeps view and dialog work on the
        // UI thread whichever thread runs onResult. The dialog shows the raw status with a message
        // chosen for it.
        mCheckNotificationsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCheckNotificationsButton.setEnabled(false);
                ServiceFacadeFactory.getInstance().getFordSyncServiceFacade().getTelemetry(new GetTelemetryCallback() {
                    @Override
                    public void onResult(TelemetryBO telemetry, final String status) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                mCheckNotificationsButton.setEnabled(true);
                                String message;
                                // SUCCESS, PROXY_CLOSED, DISALLOWED and USER_DISALLOWED each get
                                // their own message; any other value is reported as unknown.
                                switch (status) {
                                    case "SUCCESS":
                                        message = "Request succeeded.";
                                        break;
                                    case "PROXY_CLOSED":
                                        message = "Application is closed on SYNC";
                                        break;
                                    case "DISALLOWED":
                                        message = "Request sent to SYNC but unsucceeded. Check if mobile apps is enabled on SYNC settings.";
                                        break;
                                    case "USER_DISALLOWED":
                                        message = "Request sent to SYNC but unsucceeded. Check if all permissions are enabled on SYNC settings.";
                                        break;
                                    default:
                                        message = "Unknown response status: " + status;
                                        break;
                                }
                                new AlertDialog.Builder(mContext).setTitle("Response status").setCancelable(false).setMessage(status + ": " + message).setNeutralButton("Close", null).show();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * The same root view is returned for the helper's whole life, since resets refill it instead
     * of inflating a new one.
     */
    View getView()
    {
        return mView;
    }

    /**
     * Stops both trip handlers; without this they keep saving telemetry every one and three
     * seconds after the screen is gone.
     */
    void dispose()
    {
        doStopLastTrip();
    }

    /**
     * Stops any trip, replaces mTelemetry with a new TelemetryBO and saves it, sets all six
     * notified flags to false, and refills the screen. The assignment must come before initView,
     * which reads mTelemetry.
     */
    void resetAllData()
    {
        doStopLastTrip();
        SharedPreferencesManager.getInstance().saveTelemetry(mTelemetry = new TelemetryBO());
        SharedPreferencesManager.getInstance().setCarMaintenanceNotifiedOnSync(CarMaintenanceType.TYPE_REVIEW, false);
        SharedPreferencesManager.getInstance().setCarMaintenanceNotifiedOnSync(CarMaintenanceType.TYPE_OIL, false);
        SharedPreferencesManager.getInstance().setCarMaintenanceNotifiedOnSync(CarMaintenanceType.TYPE_ALIGNMENT, false);
        SharedPreferencesManager.getInstance().setCarMaintenanceNotifiedOnGear(CarMaintenanceType.TYPE_REVIEW, false);
        SharedPreferencesManager.getInstance().setCarMaintenanceNotifiedOnGear(CarMaintenanceType.TYPE_OIL, false);
        SharedPreferencesManager.getInstance().setCarMaintenanceNotifiedOnGear(CarMaintenanceType.TYPE_ALIGNMENT, false);
        initView();
    }

    /**
     * No-op listener, so the anonymous seek bar listeners override only the callbacks they need.
     */
    private static class BaseOnSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener
    {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }

    /**
     * No-op TextWatcher with the same role; the watchers in initView override only onTextChanged.
     */
    private static class BaseTextWatcher implements TextWatcher
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
