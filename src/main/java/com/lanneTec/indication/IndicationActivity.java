/*
 * Runs the instrument's indication screen. A StateController wraps the main panel, and five page
 * controllers are built once, with a subset of them shown in a ViewPager according to the selected
 * profile's wiring schema. User actions such as range choices, task selection, numbered buttons
 * and page changes become frames sent through the shared Communicate object. Frames from the
 * device arrive through the Bluetooth listener and are dispatched by their type byte to the state
 * controller or to the page currently shown. mDataSelector holds the last data-type byte chosen,
 * and it is resent whenever a connection is established.
 */
package com.lanneTec.indication;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanneTec.BluetoothService;
import com.lanneTec.Communicate;
import com.lanneTec.DeviceListActivity;
import com.lanneTec.OnBluetoothListener;
import com.lanneTec.R;
import com.lanneTec.SingletonApplication;
import com.lanneTec.TaskListActivity;
import com.lanneTec.VAPSQLiteHelper;
import com.lanneTec.indication.ResultPages.OscillogrammPageController;
import com.lanneTec.indication.ResultPages.PageController;
import com.lanneTec.indication.ResultPages.ParamControlPageController;
import com.lanneTec.indication.ResultPages.ProcessPageController;
import com.lanneTec.indication.ResultPages.RingPageController;
import com.lanneTec.indication.ResultPages.SpectorPageController;
import com.lanneTec.settings.Profile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import util.Array;
import util.IdTool;

/**
 * Implements ControllerEventHandler so the state, spectrum and ring controllers can report user
 * actions by string descriptor to handleControllerEvent.
 */
public class IndicationActivity extends Activity implements ControllerEventHandler {
    public static final String PREFS_NAME = "vapPrefsFile";
    private static final int REQUEST_CONNECT = 1;
    private static final int REQUEST_SELECT_TASK = 2;
    private static final int REQUEST_U_RANGE = 3;
    /**
     * The three current request codes are consecutive, so request_code - REQUEST_I1_RANGE in
     * onActivityResult gives the channel: REQUEST_I2_RANGE (5) minus 4 is channel 1.
     */
    private static final int REQUEST_I1_RANGE = 4;
    private static final int REQUEST_I2_RANGE = 5;
    private static final int REQUEST_I3_RANGE = 6;

    private final static int DLG_ENGINEER = 0;
    /**
     * Generated once when the class loads and shared by createEngineerDialog, which assigns it to
     * the password field, and onPrepareDialog, which looks the field up by it.
     */
    private static final int EngineerPass_ID = IdTool.generateViewId();

    private Communicate mCommunicate;
    private StateController mStateController;
    /**
     * The order is fixed in onCreate as process, parameter control, oscillogram, spectrum and
     * ring, and indices 0 and 4 are hard-coded in updatePagesByWiring, ProcessFrames and
     * toggleEngineer.
     */
    private PageController[] mPageControllers;
    protected ViewPager mViewPager;
    /**
     * The last data-type byte passed to sendFrameDataType. It is set by page changes, choiceTask
     * and the spectrum and ring events, and resent in onConnectionEstablished.
     */
    byte mDataSelector;
    /**
     * The address used for reconnecting from the device-state control. It is loaded from
     * preferences in onCreate and replaced on each established connection, and stays null if none
     * was ever saved.
     */
    String deviceMAC = null;
    boolean mEngineerEnabled;

    /**
     * The controllers actually shown, in pager order, so a pager position indexes this list
     * directly. ProcessFrames relies on that match.
     */
    private final List<PageController> mPageControllerSet = new ArrayList<PageController>();

    View.OnClickListener onVoltageIndicationClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(IndicationActivity.this, RangeListActivity.class);
            final int wiring_schema = IndicationActivity.this.mStateController.getProfile().wiring_schema;
            int rangeId = -1;
            // The range list depends on the schema's numeric position between the profile
            // constants. A schema in neither branch leaves rangeId at -1.
            if(wiring_schema >= Profile.VAP_WS_3P_4W_STAR && wiring_schema <= Profile.VAP_WS_1P_2W)
                rangeId = R.array.view_settingsFvoltage_measurement_range_values;
            else if(wiring_schema == Profile.VAP_WS_DC)
                rangeId = R.array.view_settingsFvoltage_measurement_range_dc_values;
            final int rangeCode = IndicationActivity.this.mStateController.getURangeCode();
            intent.putExtra("Title", "Диапазон напряжения");
            intent.putExtra("ChangedRanges", rangeId);
            // Bit 8 of the range code maps to list position 0, and otherwise the low three bits
            // shifted by one give the position. For example, code 3 gives position 4 and code 8
            // gives position 0. onActivityResult reverses this.
            intent.putExtra("SelectedPosition", (rangeCode & 8) != 0 ? 0 : (rangeCode & 7) + 1);
            startActivityForResult(intent, REQUEST_U_RANGE);
        }
    };

    View.OnClickListener onCurrentIndicationClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final int channel = Array.indexOf(v, IndicationActivity.this.mStateController.getViews(StateController.MASK_I1_RNG | StateController.MASK_I2_RNG | StateController.MASK_I3_RNG));
            final int iClamp = IndicationActivity.this.mStateController.getIClamp();
            // The table is indexed by the clamp code, so getIClamp must return 0 to 3 in this
            // order. Entry 0 is the staff clamp list.
            final int rangeId = new int[] {
                    R.array.view_settingsFcurrent_measuring_staff_range_values,
                    R.array.view_settingsFcurrent_measuring_opt2000_range_values,
                    R.array.view_settingsFcurrent_measuring_opt800_range_values,
                    R.array.view_settingsFcurrent_measuring_optDC_range_values}[iClamp];
            final int rangeCode = IndicationActivity.this.mStateController.getIRangeCode(channel);
            int rangePosition = rangeCode;
            // Only the staff clamp uses the bit-8 encoding. For the other clamps the raw range
            // code is used directly as the list position.
            if(iClamp==StateController.CLAMP_STAFF)
                rangePosition = (rangeCode & 8) != 0 ? 0 : (rangeCode & 7) + 1;
            final int[] requestCodes = {REQUEST_I1_RANGE, REQUEST_I2_RANGE, REQUEST_I3_RANGE};

            Intent intent = new Intent(IndicationActivity.this, RangeListActivity.class);
            // The title shows the zero-based channel, so the first channel reads as 0.
            intent.putExtra("Title", "Диапазон тока (канал" + channel + ')');
            intent.putExtra("ChangedRanges", rangeId);
            intent.putExtra("SelectedPosition", rangePosition);
            // The channel is the index of the clicked view among the current range views. It must
            // be 0..2 to pick a request code.
            startActivityForResult(intent, requestCodes[channel]);
        }
    };

    ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        // Invoked by the pager when the user switches pages. The device is then told which data to
        // stream for the page now visible.
        public void onPageSelected(int position) {
            if(mStateController.getProfile().wiring_schema == Profile.VAP_WS_RING) {
                mDataSelector = 0;
                mCommunicate.sendFrameDataType(mDataSelector);
            }
            else {
                // Positions 0 and 1 send 1, position 2 sends 8, and any later position sends 2.
                // For the ring schema 0 is always sent, whatever the page.
                mDataSelector = (byte) (position < 2 ? 1 : (position == 2 ? 8 : 2));
                mCommunicate.sendFrameDataType(mDataSelector);
            }
            
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Registered with Communicate in onResume and removed in onDestroy. Every connection event is
     * mirrored into the StateController.
     */
    OnBluetoothListener bluetoothListener = new OnBluetoothListener() {
        public void onFrameReceived(byte[] frame) {
            ProcessFrames(frame);
        }

        public void onDisconnected(String reason) {
            mStateController.bluetoothStateChanged(BluetoothService.STATE_NONE);
        }

        @Override
        public void onConnectionEstablished(String deviceName, String deviceAddress) {
            final SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
            final SharedPreferences.Editor editor = settings.edit();
            editor.putString("lastDeviceName", deviceName);
            editor.putString("lastDeviceMAC", deviceAddress);
            // commit writes synchronously, so the name and address are on disk before the next
            // onCreate reads them to reconnect automatically.
            editor.commit();
            deviceMAC = deviceAddress;

            mStateController.setDeviceName(deviceName);
            mStateController.bluetoothStateChanged(BluetoothService.STATE_CONNECTED);

            // With no profile selected nothing is sent. Otherwise the task goes first, then the
            // data type, then the state request.
            if(mStateController.getProfile() != null) {
                mCommunicate.sendFramePrefTask(mStateController.getProfile());
                mCommunicate.sendFrameDataType(mDataSelector);
                mCommunicate.sendFrame(Communicate.TO_GET_STATE, null);
            }
        }

        @Override
        public void onConnectingStarted() {
            mStateController.bluetoothStateChanged(BluetoothService.STATE_CONNECTING);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The Bluetooth check comes first. Without an adapter the activity finishes before any
        // field is set, and onDestroy depends on mCommunicate staying null in that case.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.indication_panel);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        final SingletonApplication sapp = (SingletonApplication) this.getApplication();
        if(sapp.getBtAdapter() == null) {
            Toast.makeText(this, "Bluetooth is not available", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        this.mCommunicate = sapp.getCommunicate();

        // The StateController owns the indicator views of the panel. The first view under
        // MASK_URANGE opens the voltage range list, and every current range view shares one
        // listener.
        mStateController = new StateController(findViewById(R.id.activity_mainFpanel));
        mStateController.setEventHandler(this);
        mStateController.getViews(StateController.MASK_URANGE)[0].setOnClickListener(onVoltageIndicationClick);
        for(View view : mStateController.getViews(StateController.MASK_I1_RNG | StateController.MASK_I2_RNG | StateController.MASK_I3_RNG))
            view.setOnClickListener(onCurrentIndicationClick);

            // Engineer buttons start hidden and are shown only by toggleEngineer.
            final LinearLayout buttonsLayout = (LinearLayout) findViewById(R.id.activity_mainFoptional_buttons);
            buttonsLayout.setVisibility(View.GONE);
            final LinearLayout[] buttonsLineLayout = {(LinearLayout) findViewById(R.id.activity_mainFoptional_buttons_line1), (LinearLayout) findViewById(R.id.activity_mainFoptional_buttons_line2)};
            // Two rows of eight buttons are built, each tagged and labelled k * 8 + i, which gives
            // 1 to 16. For example, row k = 1, i = 3 gives button 11. The tag is the value sent on
            // a press.
            for (int k = 0; k < buttonsLineLayout.length; k++) {
                for (int i = 1; i <= 8; i++) {
                    final Button btn = new Button(this);
                    btn.setId(IdTool.generateViewId());
                    btn.setTag(k * 8 + i);
                    btn.setText(Integer.toString(k * 8 + i));
                    // Weight 1 with wrap_content width spreads the eight buttons evenly across the
                    // row.
                    buttonsLineLayout[k].addView(btn, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mCommunicate.sendFrameButtonPressed((Integer) v.getTag());
                        }
                    });
                }
            }

        // инициализируем страницы
        final LayoutInflater inflater = LayoutInflater.from(this);

        // страница изменения усовка и токов
        View page = inflater.inflate(R.layout.indication_mesurement_panel, null);
        final ProcessPageController acPageController = new ProcessPageController(page);
        acPageController.setStateController(mStateController);

        // страниц параметров вольт/ампер/герцы
        page = inflater.inflate(R.layout.indication_contol_panel, null);
        final ParamControlPageController acParamControlPageController = new ParamControlPageController(page);
        acParamControlPageController.setStateController(mStateController);

        // страница осциллограммы
        page = inflater.inflate(R.layout.indication_oscillogramm_panel, null);
        // The oscillogram page gets neither the state controller nor the event handler, unlike the
        // other pages.
        final OscillogrammPageController oscPageController = new OscillogrammPageController(page);

        // страница спектре
        page = inflater.inflate(R.layout.indication_spector_panel, null);
        final SpectorPageController spPageController = new SpectorPageController(page);
        spPageController.setEventHandler(this);

        // страница кольца
        page = inflater.inflate(R.layout.indication_ring_panel, null);
        final RingPageController ringPageController = new RingPageController(page);
        ringPageController.setStateController(mStateController);
        ringPageController.setEventHandler(this);

        // The array order here is the index contract used everywhere else in the class, so
        // reordering it breaks the hard-coded indices.
        mPageControllers = new PageController[] {acPageController, acParamControlPageController, oscPageController, spPageController, ringPageController};

        // инициализируем пейджер
        mViewPager = (ViewPager)findViewById(R.id.pager);
        final IndicationPagerAdapter adapter = new IndicationPagerAdapter();
        mViewPager.setAdapter(adapter);
        // The pager adapter starts without pages, and choiceTask at the end of onCreate fills it.
        mViewPager.setOnPageChangeListener(mPageChangeListener);

        final SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        final String lastDeviceName = settings.getString("lastDeviceName", null);
        if(lastDeviceName != null) {
            mStateController.setDeviceName(lastDeviceName);
        }
        // A saved address starts a connection right away. Its outcome arrives later through
        // bluetoothListener.
        deviceMAC = settings.getString("lastDeviceMAC", null);
        if(deviceMAC != null) {
            sapp.connect(deviceMAC);
        }
        String taskName = settings.getString("lastTaskName", null);
        // Without a saved task the fixed profile is selected, so a first launch still shows pages.
        if(taskName == null)
            taskName = VAPSQLiteHelper.FixedProfileName;
        // Runs after the pager is set up, because choiceTask fills the adapter through
        // updatePagesByWiring.
        choiceTask(taskName);
    }

    /**
     * Rebuilds the visible pages and mPageControllerSet together, so pager positions and list
     * indices always agree. A wiring value of -1 empties both. Any value matched by none of the
     * branches leaves the current pages unchanged.
     */
    void updatePagesByWiring(int wiring) {
        if(wiring == -1) {
            List<View> pages = new ArrayList<View>();
            List<String> titles = new ArrayList<String>();
            mPageControllerSet.clear();
            IndicationPagerAdapter pa = (IndicationPagerAdapter) mViewPager.getAdapter();
            // An empty list clears the pager. Unlike the other branches, no current item is set.
            pa.resetViews(pages, titles);
            mViewPager.invalidate();
        }
        else if(wiring >= Profile.VAP_WS_3P_4W_STAR && wiring <= Profile.VAP_WS_DC) {
            List<View> pages = new ArrayList<View>();
            List<String> titles = new ArrayList<String>();
            mPageControllerSet.clear();
            final String[]indicationTitles = getResources().getStringArray(R.array.view_settingsFview_indication_title_section);
            // The first four controllers and the first four section titles are used, so the titles
            // array needs at least four entries.
            for(int i=0; i<4; i++) {
                mPageControllerSet.add(mPageControllers[i]);
                pages.add(mPageControllers[i].getView());
                titles.add(indicationTitles[i]);
            }
            IndicationPagerAdapter pa = (IndicationPagerAdapter) mViewPager.getAdapter();
            pa.resetViews(pages, titles);
            mViewPager.invalidate();
            mViewPager.setCurrentItem(0);
        }
        else if(wiring == Profile.VAP_WS_RING) {
            List<View> pages = new ArrayList<View>();
            List<String> titles = new ArrayList<String>();
            mPageControllerSet.clear();
            final String[]indicationTitles = getResources().getStringArray(R.array.view_settingsFview_indication_title_section);
            // The ring schema shows only the ring controller, under the first section title, at
            // pager position 0.
            mPageControllerSet.add(mPageControllers[4]);
            pages.add(mPageControllers[4].getView());
            titles.add(indicationTitles[0]);
            IndicationPagerAdapter pa = (IndicationPagerAdapter) mViewPager.getAdapter();
            pa.resetViews(pages, titles);
            mViewPager.invalidate();
            mViewPager.setCurrentItem(0);
        }
    }

    @Override
    protected void onActivityResult(int request_code, int result_code, Intent data) {
        switch(request_code) {
            case REQUEST_CONNECT:
                // When DeviceListActivity returns with a device to connect

                if(result_code == Activity.RESULT_OK) {
                    // получаем адрес устройства
                    final String mac = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                    final SingletonApplication sapp = (SingletonApplication) this.getApplication();
                    sapp.connect(mac);
                }
                break;
            case REQUEST_SELECT_TASK:
                // Unlike the other cases, result_code is not checked here, so data is read
                // whatever the outcome.
                final String taskName = data.getStringExtra(TaskListActivity.SEL_PROFILE_NAME);
                // сохраняем выбранную задачу для её быстрой активации при последующих запусках
                SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                // The key is removed before the optional put. A null name therefore leaves no
                // saved task, and the next onCreate falls back to the fixed profile.
                editor.remove("lastTaskName");
                if(taskName != null)
                    editor.putString("lastTaskName", taskName);
                editor.commit();

                choiceTask(taskName);
                break;
            case REQUEST_U_RANGE: {
                if(result_code == Activity.RESULT_OK) {
                    final int value = data.getExtras().getInt("SelectedPosition");
                    // Reverses the encoding used when the list was opened. Position 0 becomes code
                    // 8, and position 4 becomes code 3.
                    mCommunicate.sendFrameChangeVoltageRange(value == 0 ? 8 : value - 1);
                }
                break;
            }
            case REQUEST_I1_RANGE:
            case REQUEST_I2_RANGE:
            case REQUEST_I3_RANGE: {
                if(result_code == Activity.RESULT_OK) {
                    final int value = data.getExtras().getInt("SelectedPosition");
                    final int iClamp = IndicationActivity.this.mStateController.getIClamp();
                    // Only the staff clamp decodes the position. The other clamps send the
                    // position as the range code.
                    final int newRangeCode = iClamp==StateController.CLAMP_STAFF ? (value == 0 ? 8 : value - 1):value ;
                    mCommunicate.sendFrameChangeCurrentRange(request_code - REQUEST_I1_RANGE, newRangeCode);
                }
                break;
            }
        }
        super.onActivityResult(request_code, result_code, data);
    }

    protected void choiceTask(String taskName)
    {
        // selectProfile returns null when no profile matches, and the pages are then cleared.
        Profile prefTask = mStateController.selectProfile(taskName);
        if(prefTask != null) {
            // Pages are rebuilt before update() runs, so the loop below refreshes only the
            // controllers of the new set.
            updatePagesByWiring(prefTask.wiring_schema);
            // отсылаем уразу

            mCommunicate.sendFramePrefTask(prefTask);

            // обновляем заголовки
            for(PageController pc : mPageControllerSet) {
                pc.update();
            }

            // Schemas below the ring value select data type 1 and the ring schema selects 0. A
            // schema above the ring value keeps the previous selector and sends nothing.
            if(prefTask.wiring_schema < Profile.VAP_WS_RING) {
                mDataSelector = 1;
                mCommunicate.sendFrameDataType(mDataSelector);
            }
            else if(prefTask.wiring_schema == Profile.VAP_WS_RING) {
                mDataSelector = 0;
                mCommunicate.sendFrameDataType(mDataSelector);
            }
        }
        else {
            updatePagesByWiring(-1);
        }
    }

    @Override
    public synchronized void onResume() {
        super.onResume();
        // The listener stays registered while the activity is paused and is removed only in
        // onDestroy.
        mCommunicate.addObserver(bluetoothListener);
    }

    @Override
    public synchronized void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without a Bluetooth adapter onCreate ended before anything here was set up.
        if(mCommunicate == null)
            return;
        mCommunicate.removeObserver(bluetoothListener);
        // Closes the StateController's data sources, then stops the shared Bluetooth service.
        mStateController.mDataSources.close();
        final SingletonApplication sapp = (SingletonApplication) this.getApplication();
        sapp.getBtService().stop();
    }

    @Override
    public void handleControllerEvent(String eventDescriptor, Bundle bundle) {
        // Descriptors are compared as plain strings, and an unknown descriptor is ignored.
        if(eventDescriptor.equals("change_device_state")) {
            SingletonApplication sapp = (SingletonApplication) this.getApplication();
            // The device-state control toggles: no connection reconnects to the saved address, and
            // connecting or connected disconnects.
            if (sapp.getBtService().getState() == BluetoothService.STATE_NONE) {
                // Попытка переподключиться
                sapp.connect(deviceMAC);
            }
            else if(sapp.getBtService().getState() == BluetoothService.STATE_CONNECTED ||
                    sapp.getBtService().getState() == BluetoothService.STATE_CONNECTING) {
                // Закрываем соединение
                sapp.disconnect();
            }
        }
        else if(eventDescriptor.equals("change_task")) {
            final Intent intent = new Intent(getApplicationContext(), TaskListActivity.class);
            final Profile task = mStateController.getProfile();
            // The current profile name is passed on, or null when no profile is selected.
            intent.putExtra(TaskListActivity.SEL_PROFILE_NAME, task == null ? null : task.name);
            startActivityForResult(intent, REQUEST_SELECT_TASK);
        }
        else if(eventDescriptor.equals("adc_result_st")) {
            // ничего не делаем
        }
        else if(eventDescriptor.equals("choose_spector")) {
            // The spectrum channel is offset by 2, so channel 0 sends 2, the same value page
            // position 3 sends, and channel 1 sends 3.
            mDataSelector = (byte)(bundle.getInt("channel") + 2);
            mCommunicate.sendFrameDataType(mDataSelector);
        }
        else if(eventDescriptor.equals("change_ring_mode")) {
            // The ring mode value is sent unchanged as the data-type byte.
            mDataSelector = (byte)bundle.getInt("mode");
            mCommunicate.sendFrameDataType(mDataSelector);
        }
    }

    private void ProcessFrames(byte[] frame) {
        // Byte 3 holds the frame type and the payload starts at byte 4. The final byte is excluded
        // from every payload taken below.
        switch (frame[3]) {
            case Communicate.FROM_CONFIG:
                // configuration
                final VAPConfig cfg = new VAPConfig(frame, 4, frame.length - 4 - 1);
                showAbout(cfg);
                break;
            case Communicate.FROM_RING_STATE:
                // состояние кольца
                ((RingPageController) mPageControllers[4]).onStateChanged((byte)(frame[4] >> 4), (byte)(frame[4] & 0x0F));
                break;
            case Communicate.FROM_USED_U_RANGE:
                // U range
                mStateController.setURangeCode(frame[4]);
                break;
            case Communicate.FROM_USED_I_RANGE:
                // I range
                mStateController.setIRangeCode(frame[4] >> 4, frame[4] & 0x0F);
                break;
            case Communicate.FROM_USED_I_CLAMP:
                // I clamp range
                mStateController.setIClamp(frame[4]);
                // This refreshes the first page of the active set, if any page is shown.
                if(!mPageControllerSet.isEmpty())
                    mPageControllerSet.get(0).update();
                break;
            case Communicate.FROM_CHARGE_CHANGED:
                // I clamp charge
                mStateController.setCharge(frame[4]);
                break;
            case Communicate.FROM_RING_ERROR:
                // ошибка в работе кольца
                ((RingPageController) mPageControllers[4]).onErrorOccurred(frame[4], Arrays.copyOfRange(frame, 5, frame.length - 1));
                Toast.makeText(IndicationActivity.this, "Отключите питание от объекта", Toast.LENGTH_SHORT).show();
                break;
            case Communicate.FROM_RING_RESULTS:
            case Communicate.FROM_ACDC_RESULTS:
            case Communicate.FROM_ADC_RESULTS:
                // All three result types are dropped while the StateController reports the ADC as
                // idle.
                if(mStateController.getAdcIdle())
                    break;
                // данные с АЦП для основных значений
                final int controllerIdx = mViewPager.getCurrentItem();
                if(controllerIdx < mPageControllerSet.size())
                    mPageControllerSet.get(controllerIdx).updateByResult(Arrays.copyOfRange(frame, 4, frame.length - 1));
                break;
        }
    }

    protected void showAbout(VAPConfig cfg)
    {
        // Builds the dialog text from the config's fields. It is used both for a device reply and
        // for a locally built VAPConfig.
        final View aboutView = getLayoutInflater().inflate(R.layout.about, null, false);
        // Set up the TextView
        TextView infoView = (TextView)aboutView.findViewById(R.id.about_panelFinfo);
        StringBuffer info = new StringBuffer ();
        info.append("Версия ПО планшетного компьютера: ");
        info.append(cfg.appVers).append('\n');
        info.append("Версия встроенного ПО: ");
        info.append(cfg.fmwVers).append('\n');
        info.append("Версия аппаратуры: ");
        info.append(cfg.pcbVers).append('\n');
        info.append("Серийный номер: ");
        info.append(cfg.serNumb).append('\n');
        // The checksum line is added only when the config's showMD5 flag is set.
        if(cfg.showMD5)
            info.append("Контрольная сумма:\n    73A22DDDAF423A813E89F50799360952\n");

        infoView.setText(info);

     // Create dialog and set its view and button actions
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.ic_launcher);
        builder.setTitle(R.string.application_name);
        builder.setView(aboutView);
        final AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.option_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the connect and exit items return true. The engineer and about items run their
        // action but still return false.
        boolean result = false;
        if(item.getItemId() == R.id.indication_menuFbluetooth_connect) {
            // Launch the DeviceListActivity to see devices and do scan
            Intent serverIntent = new Intent(this, DeviceListActivity.class);
            startActivityForResult(serverIntent, REQUEST_CONNECT);
            result = true;
        }
        else if(item.getItemId() == R.id.indication_menuFengineer) {
            // Turning engineer mode on needs the password dialog, while turning it off toggles
            // directly.
            if(!mEngineerEnabled)
                showDialog(DLG_ENGINEER);
            else
                toggleEngineer();
        }
        else if(item.getItemId() == R.id.indication_menuFabout) {
            SingletonApplication sapp = (SingletonApplication) this.getApplication();
            // When connected, the configuration is requested from the device and its 0x30
            // reply opens the dialog. Otherwise the dialog shows a locally built VAPConfig.
            if (sapp.getBtService().getState() == BluetoothService.STATE_CONNECTED) {
                // The dialog does not open here. It opens later, when ProcessFrames receives the
                // configuration reply.
                mCommunicate.sendFrame(Communicate.TO_CONFIG, new byte[] {0, 1, 2, (byte)0x81});
            }
            else
                showAbout(new VAPConfig());
        }
        else if(item.getItemId() == R.id.indication_menuFexit) {
            result = true;
            finish();
            // The process ends right after finish, so the usual lifecycle steps that follow may
            // not run.
            System.exit(0);
        }

        return result;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Adds nothing to the default behaviour, and no views are registered for a context menu in
        // this class.
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        return super.onContextItemSelected(item);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Used by showDialog and creates only the engineer dialog. Any other id yields null.
        Dialog dialog;
        switch (id) {
            case DLG_ENGINEER:
                dialog = createEngineerDialog();
                break;
            default:
                dialog = null;
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case DLG_ENGINEER:
                // The dialog is created once and reused, so the field is cleared each time before
                // it is shown. The lookup relies on the id assigned in createEngineerDialog.
                final EditText edit = (EditText) dialog.findViewById(EngineerPass_ID);
                edit.setText("");
                break;
        }
    }

    /**
     * Builds the password dialog around a single EditText with the shared id. Ok toggles engineer
     * mode only on an exact text match, and otherwise the dialog simply closes. Cancel does
     * nothing beyond closing it.
     */
    private Dialog createEngineerDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Вход инженера");
        builder.setMessage("Введите пароль:");

        // Use a EditView to get string input from user
        final EditText input = new EditText(this);
        input.setId(EngineerPass_ID);
        builder.setView(input);

        // Put actions for the Ok button here
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if(input.getText().toString().equals("вафк"))
                    toggleEngineer();

            }
        });

        // Put actions for the Cancel button here
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        return builder.create();
    }

    /**
     * Flips the flag, then shows or hides the numbered button rows and the extra parameters on the
     * process page at index 0.
     */
    private void toggleEngineer() {
        mEngineerEnabled = !mEngineerEnabled;
        final LinearLayout buttonsLayout = (LinearLayout) findViewById(R.id.activity_mainFoptional_buttons);
        buttonsLayout.setVisibility(mEngineerEnabled ? View.VISIBLE : View.GONE);
        ((ProcessPageController)mPageControllers[0]).showParams(mEngineerEnabled);
    }
}
