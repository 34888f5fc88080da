/*
 * Android screen for choosing at most one week-off date per week in a month and submitting the
 * choice. onCreate inflates the layout, sets the current month, wires clicks and the list adapter,
 * requests the month's days and then registers observers. loadWeekOffs asks the view model for
 * data, and the observers refill the list the adapter shares or clear it, while day taps in the
 * adapter rebuild selectedWeekDates and selectedDateSet. Apply sends month, year and that set, and
 * the result dialog closes the screen. Picking another month resets the selection and reloads.
 */
package com.gardavik.activities.weekOff;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.gardavik.weekoff2.WeekOffAdapter;
import com.gardavik.cleardekho.R;
import com.gardavik.weekoff3.WeekOffViewModel;
import com.gardavik.databinding.MonthSelectBinding;
import com.gardavik.helpers.LoadingHelper;
import com.gardavik.model.weekoff.ApplyWeekOffDayModel;
import com.gardavik.model.weekoff.WeekDaySelectedModel;
import com.gardavik.util.DateUtils;
import com.gardavik.util.DialogUtils;
import com.gardavik.util.NetworkUtils;
import com.gardavik.util.SessionManager;
import com.gardavik.util.StringUtils;
import com.gardavik.viewmodels.weekoff.UserWeekOffViewModel;
import com.gardavik.widgets.mothpicker.dialog.MonthPickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Objects;

public final class ApplyWeekOffActivity extends AppCompatActivity implements View.OnClickListener {
  /**
   * Single shared factory instance, so callers build the launch intent as
   * ApplyWeekOffActivity.Companion.createIntent(context).
   */
  public static final ApplyWeekOffActivity.IntentFactory Companion = new ApplyWeekOffActivity.IntentFactory();
  private MonthSelectBinding binding;
  private int year;
  private UserWeekOffViewModel userWeekOffViewModel;
  private LoadingHelper contentManager;
  private int month;
  private MonthPickerDialog monthPicker;
  /**
   * Same list object the adapter renders; observers change it in place and then notify, so it must
   * not be reassigned after setupAdapter runs.
   */
  private ArrayList<ApplyWeekOffDayModel> applyWeekOffList;
  private WeekOffAdapter applyWeekOffAdapter;
  /**
   * Week key to chosen date; being a map, each week holds one date at most.
   */
  private HashMap<String, String> selectedWeekDates = new HashMap<>();
  private HashMap<String, String> selectedWeekDatesCopy = new HashMap<>();
  /**
   * Holds either nothing or one element, the current selectedWeekDates map, rebuilt on every tap;
   * Apply refuses to submit while it is empty.
   */
  private HashSet<HashMap<String, String>> selectedDateSet = new HashSet<>();
  /**
   * Handed to the adapter; the month picker blanks its six week fields when the month changes.
   */
  private WeekDaySelectedModel formData = new WeekDaySelectedModel();

  /**
   * Results do not come back from here but through the observers set in observeViewModel; without
   * a token, one is fetched first and the request is only sent on success.
   */
  private void loadWeekOffs() {
    if (NetworkUtils.isNetworkAvailable(this)) {
      contentManager.showLoading();
      String bearerToken = StringUtils.bearerToken;
      if (bearerToken != null && bearerToken.length() != 0) {
        userWeekOffViewModel.getWeekOffList(this, String.valueOf(month), String.valueOf(year));
      } else {
        // No token yet: fetch one first, then load the list
        SessionManager.generateToken(this, new SessionManager.SessionCallback() {
          @Override
          public void onSuccess(String token) {
            contentManager.showLoading();
            userWeekOffViewModel.getWeekOffList(ApplyWeekOffActivity.this,
                String.valueOf(month), String.valueOf(year));
          }

          @Override
          public void onFailure(String message) {
            contentManager.hideLoading();
          }
        });
      }
    } else {
      // The alert's action finishes the activity, so the screen cannot be used offline.
      DialogUtils.showAlert(this, "No Internet Connection",
          "There is No Internet Connection, Please Connect and Try again Later.", "OK",
          () -> finish(), false, false);
    }
  }

  /**
   * Needs binding to be set already, since it looks up R.id.root and writes the month label.
   */
  private void initData() {
    userWeekOffViewModel = ViewModelProviders.of(this,
        new UserWeekOffViewModel.UserWeekOffViewModelFactory(new WeekOffViewModel())).get(UserWeekOffViewModel.class);
    applyWeekOffList = new ArrayList<>();
    contentManager = new LoadingHelper(findViewById(R.id.root));
    Calendar calendar = Calendar.getInstance();
    // MONTH is zero-based, so adding one gives 1 to 12, e.g. March becomes 3.
    year = calendar.get(Calendar.YEAR);
    month = calendar.get(Calendar.MONTH) + 1;
    binding.tvMonthSelect.setText(DateUtils.getMonthName(month) + " " + year);
  }

  private void bindClickListeners() {
    binding.btnApply.setOnClickListener(this);
    binding.btnCancel.setOnClickListener(this);
    binding.ivToolbarBackIcon.setOnClickListener(this);
    binding.tvMonthSelect.setOnClickListener(this);
  }

  /**
   * The data observer only replaces rows when the list is non-empty, so a null or empty result
   * just hides the loader and keeps the old rows; the status observer empties the list and shows
   * the empty state instead.
   */
  private void observeViewModel() {
    userWeekOffViewModel.getWeekOffData().observe(this, list -> {
      contentManager.hideLoading();
      if (list != null && list.size() > 0) {
        applyWeekOffList.clear();
        applyWeekOffList.addAll(list);
        applyWeekOffAdapter.notifyDataSetChanged();
        contentManager.showContent(true);
      }
    });
    userWeekOffViewModel.getWeekOffStatus().observe(this, strInfo -> {
      contentManager.hideLoading();
      applyWeekOffList.clear();
      applyWeekOffAdapter.notifyDataSetChanged();
      contentManager.showContent(false);
    });
    userWeekOffViewModel.getApplyStatus().observe(this, isApplied -> {
      Runnable onDismiss;
      int icon;
      String title;
      String message;
      // Both outcomes close the screen once the dialog is dismissed; only icon and text differ.
      if (isApplied) {
        onDismiss = () -> finish();
        icon = R.drawable.applied;
        title = "Success";
        message = "Applying WeekOff Successfully";
      } else {
        onDismiss = () -> finish();
        icon = R.drawable.rejected;
        title = "Failed";
        message = "Applying WeekOff Failed";
      }
      DialogUtils.showStatusDialog(this, title, message, "Ok", onDismiss, false, true, icon);
    });
  }

  private void setupAdapter() {
    WeekOffAdapter.DayClickListener dayClickListener = new WeekOffAdapter.DayClickListener() {
      @Override
      public void onDayClick(String week, String selectedDate) {
        // Works on a copy and then swaps it in. Example with {w1=A}: tapping w1 with A leaves {},
        // w1 with B gives {w1=B}, w2 with C gives {w1=A, w2=C}; with an empty map the date is put
        // directly.
        selectedWeekDatesCopy = new HashMap<>();
        selectedWeekDatesCopy = new HashMap<>(selectedWeekDates);
        System.out.println(selectedWeekDates.get(week));
        if (selectedWeekDates.size() > 0) {
          // Tapping the already selected date of a week clears it, another date replaces it
          if (selectedWeekDates.get(week) != null) {
            if (Objects.equals(selectedWeekDates.get(week), selectedDate)) {
              selectedWeekDatesCopy.remove(week);
            } else if (selectedWeekDates.containsKey(week)) {
              selectedWeekDatesCopy.remove(week);
              selectedWeekDatesCopy.put(week, selectedDate);
            }
          } else {
            selectedWeekDatesCopy.put(week, selectedDate);
          }
          System.out.println("hashmapCopy " + selectedWeekDatesCopy);
          selectedWeekDates = new HashMap<>();
          selectedWeekDates = new HashMap<>(selectedWeekDatesCopy);
        } else {
          selectedWeekDates.put(week, selectedDate);
        }
        // Rebuilt from scratch after every tap so the set carries exactly the current selection,
        // or stays empty when the last date was cleared.
        selectedDateSet.clear();
        if (!selectedWeekDates.isEmpty()) {
          selectedDateSet.add(selectedWeekDates);
        }
        for (HashMap<String, String> map : selectedDateSet) {
          System.out.println(map.toString());
        }
      }
    };
    // Adapter gets the shared list, the tap listener and formData, so selections and blanking
    // reach its rows.
    applyWeekOffAdapter = new WeekOffAdapter(this, applyWeekOffList, dayClickListener, formData);
    binding.rvApplyWeekOff.setLayoutManager(new LinearLayoutManager(this));
    binding.rvApplyWeekOff.setAdapter(applyWeekOffAdapter);
  }

  private void setTitleText() {
    binding.tvToolbarTitle.setText("Apply Week Off");
  }

  /**
   * The picker opens on the current month and year and gets them as its minimums too; its month
   * index is zero-based.
   */
  private void showMonthPicker() {
    Calendar calendar = Calendar.getInstance();
    calendar.get(Calendar.DAY_OF_MONTH);
    int currentMonth = calendar.get(Calendar.MONTH);
    int currentYear = calendar.get(Calendar.YEAR);
    monthPicker = new MonthPickerDialog(this, (selectedMonth, selectedYear) -> {
      Log.d("Selected Year and Month", selectedYear + " " + selectedMonth);
      calendar.set(Calendar.YEAR, selectedYear);
      // Converts the picker's zero-based month to 1 to 12 like initData, e.g. index 2 becomes 3.
      int pickedMonth = selectedMonth + 1;
      calendar.set(Calendar.MONTH, pickedMonth);
      calendar.set(Calendar.DAY_OF_MONTH, 0);
      calendar.set(Calendar.HOUR_OF_DAY, 0);
      calendar.set(Calendar.MINUTE, 0);
      calendar.set(Calendar.SECOND, 0);
      calendar.set(Calendar.MILLISECOND, 0);
      year = selectedYear;
      month = pickedMonth;
      // Earlier choices belong to the previous month, so the map and set are emptied before the
      // new month is loaded.
      selectedDateSet.clear();
      selectedWeekDates = new HashMap<>();
      if (year == currentYear) {
        binding.tvMonthSelect.setText(DateUtils.getMonthName(month) + " " + year);
        formData.setWeek1("");
        formData.setWeek2("");
        formData.setWeek3("");
        formData.setWeek4("");
        formData.setWeek5("");
        formData.setWeek6("");
      } else {
        binding.tvMonthSelect.setText(DateUtils.getMonthName(month) + " " + year);
        formData.setWeek1("");
        formData.setWeek2("");
        formData.setWeek3("");
        formData.setWeek4("");
        formData.setWeek5("");
        formData.setWeek6("");
      }
      // Redraws rows with the blanked formData before the new month's request goes out.
      applyWeekOffAdapter.notifyDataSetChanged();
      loadWeekOffs();
    }, currentYear, currentMonth);
    monthPicker.setActivatedMonth(currentMonth);
    monthPicker.setMinMonth(currentMonth);
    monthPicker.setActivatedYear(currentYear);
    monthPicker.setMinYear(currentYear);
    monthPicker.setTitle("Select month");
    monthPicker.setOnMonthChangedListener(selected -> Log.d("Month Selected", "" + selected));
    monthPicker.setOnYearChangedListener(selected -> { });
    monthPicker.build().show();
  }

  /**
   * Back icon and Cancel both go back; Apply submits only when a date is selected, the month label
   * opens the picker, and other views are ignored.
   */
  @Override
  public void onClick(View v) {
    if (v != binding.ivToolbarBackIcon) {
      if (v == binding.btnApply) {
        if (selectedDateSet.size() > 0) {
          userWeekOffViewModel.applyWeekOff(this, String.valueOf(month), String.valueOf(year), selectedDateSet);
          return;
        }
        Toast.makeText(this, "Please select date", Toast.LENGTH_SHORT).show();
        return;
      }
      if (v != binding.btnCancel) {
        if (v == binding.tvMonthSelect) {
          showMonthPicker();
        }
        return;
      }
    }
    onBackPressed();
  }

  /**
   * Order matters: binding before initData, initData before setupAdapter because the adapter needs
   * applyWeekOffList, and the adapter before any observer calls notifyDataSetChanged.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    binding = DataBindingUtil.setContentView(this, R.layout.activity_apply_week_off);
    initData();
    setTitleText();
    bindClickListeners();
    setupAdapter();
    loadWeekOffs();
    observeViewModel();
  }

  /**
   * Private constructor, so Companion is the only instance; createIntent adds no extras, so the
   * screen always starts on the current month.
   */
  public static final class IntentFactory {
    private IntentFactory() {}

    public final Intent createIntent(Context context) {
      return new Intent(context, ApplyWeekOffActivity.class);
    }
  }
}
