/*
 * Lists requests from the request service, server ones on the sent tab and local ones otherwise,
 * and passes a clicked request to a listener from the constructor or the host activity. On the
 * sent tab a list header with an organisation-and-address spinner and two date labels narrows the
 * list to one name and an inclusive day range. A date chosen in a picker sets its period field and
 * then its label, whose text watcher calls refresh. onResume reloads the list, rebuilds the names
 * and filters again.
 */
package by.soldalio.ideal.fragment;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import by.soldalio.ideal.R;
import by.soldalio.ideal.activity.RequestsSelectActivity;
import by.soldalio.ideal.adapter.RequestModelAdapter;
import by.soldalio.ideal.model.dao.Request;
import by.soldalio.ideal.service.db.RequestService;
import by.soldalio.ideal.util.TimeUtil;

import com.crashlytics.android.Crashlytics;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RequestsFragment extends Fragment {

    /**
     * Argument key for the boolean telling whether this instance shows server requests;
     * onViewCreated reads it, so arguments must be set before the view is created.
     */
    public static final String PARAM_SENT_REQUST_TAB = "sentRequstTab";
    protected ListView requestsListView;
    protected Spinner nameSpinner;
    protected TextView periodStartTextView;
    protected TextView periodEndTextView;

    private boolean sentRequstTab = false;
    protected DatePickerDialog datePickerDialog;


    /**
     * Shared with the adapter, so it is always cleared and refilled rather than replaced after
     * initView.
     */
    protected List<Request> requests = new ArrayList<>();
    private ArrayAdapter<String> namesAdapter;
    protected RequestService requestService;
    protected RequestModelAdapter adapter;
    /**
     * Period bounds in the form returned by TimeUtil.parseShortFormat; they start as today's date
     * in initView.
     */
    protected long periodStart = 0;
    protected long periodEnd = 0;
    /**
     * Tells the shared date callback which bound the open picker sets.
     */
    protected boolean endPeriodFlag = false;

    private RequestsSelectActivity.OnListRequestsListener onListRequestsListener;

    /**
     * Used by the system when it recreates the fragment; the listener is then taken from the host.
     */
    public RequestsFragment() {
    }

    public RequestsFragment(RequestsSelectActivity.OnListRequestsListener onListRequestsListener) {
        this.onListRequestsListener = onListRequestsListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_requests, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getArguments must not be null here, and the listener falls back to the host, which must
        // then be a RequestsSelectActivity.
        sentRequstTab = getArguments().getBoolean(PARAM_SENT_REQUST_TAB, false);
        requestService = new RequestService(getActivity());
        if (onListRequestsListener == null) {
            onListRequestsListener = ((RequestsSelectActivity) getActivity()).getOnListRequestsListener();
        }
        initView(view);
    }

    protected void initView(View view) {
        View headerList = View.inflate(getActivity(), R.layout.fragment_request_list_header, null);
        requestsListView = (ListView) view.findViewById(R.id.requestsListView);
        // The header is inflated on both tabs so the spinner and labels always exist, but it joins
        // the list only on the sent tab.
        if (sentRequstTab) {
            requestsListView.addHeaderView(headerList);
        }
        nameSpinner = (Spinner) headerList.findViewById(R.id.nameSpinner);
        periodStartTextView = (TextView) headerList.findViewById(R.id.periodStartTextView);
        periodEndTextView = (TextView) headerList.findViewById(R.id.periodEndTextView);

        try {
            // Both bounds pass through the short format and back, the same round trip refresh
            // applies to request dates, so the two compare alike.
            periodStart = TimeUtil.parseShortFormat(TimeUtil.toShortFormat(new Date()));
            periodEnd = TimeUtil.parseShortFormat(TimeUtil.toShortFormat(new Date()));
        } catch (ParseException e) {
            Log.i("ParseException", "");
        }
        periodStartTextView.setText(TimeUtil.toShortFormat(new Date()));
        periodEndTextView.setText(TimeUtil.toShortFormat(new Date()));
        periodStartTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The start picker is capped at the current end and the end picker starts at the
                // current start, so a chosen start never falls after the end.
                showStartDatePickerDialog(periodEnd);
            }
        });
        periodEndTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEndDatePickerDialog(periodStart);
            }
        });

        requests = getAllRequests();
        adapter = new RequestModelAdapter(getActivity(), requests);
        requestsListView.setAdapter(adapter);
        requestsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The header view takes the first list position on the sent requests tab
                if (sentRequstTab) {
                    position--;
                }
                onListRequestsListener.onItemClickListener(adapter.getItem(position));
            }
        });

        updateSpinner();
        nameSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                refresh();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                refresh();
            }
        });

        periodStartTextView.addTextChangedListener(textWatcher);
        periodEndTextView.addTextChangedListener(textWatcher);
    }

    /**
     * Rebuilds the shared list from a fresh load, keeping requests whose name equals the selected
     * name exactly and whose date lies in the inclusive period; with nothing selected the name is
     * empty.
     */
    private void refresh() {
        if (!sentRequstTab) return;
        requests.clear();

        String selectName = "";

        if (nameSpinner.getSelectedItem() != null) {
            selectName = nameSpinner.getSelectedItem().toString();
        }
        for (Request model : getAllRequests()) {
            long requestDate = 0;
            try {
                // If the date cannot be parsed it stays 0, so the request is kept only when
                // periodStart is 0 or below.
                requestDate = TimeUtil.parseShortFormat(TimeUtil.toShortFormat(model.getRequestDate()));
            } catch (ParseException p) {

            }
            if (getRequestName(model).equals(selectName)) {
                if ((requestDate >= periodStart) && (requestDate <= periodEnd)) {
                    requests.add(model);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (requestService != null) {
            List<Request> newRequests = getAllRequests();
            // The adapter is told the data changed when the count stays the same and invalidated
            // when it differs.
            boolean datasetChanged = newRequests.size() == requests.size();
            requests.clear();
            requests.addAll(newRequests);
            if (datasetChanged) {
                adapter.notifyDataSetChanged();
            } else {
                adapter.notifyDataSetInvalidated();
            }

            // Names are taken from the full reloaded list before refresh filters it down.
            namesAdapter.clear();
            namesAdapter.addAll(getSpinnerModels());

            updateSpinner();
            if (sentRequstTab) {
                refresh();
            }
        }
    }


    private void showStartDatePickerDialog(long maxDate) {
        endPeriodFlag = false;
        // A bound of 0 means no limit, so the start picker gets only a maximum.
        showDatePickerDialog(0, maxDate);
    }

    private void showEndDatePickerDialog(long minDate) {
        endPeriodFlag = true;
        showDatePickerDialog(minDate, 0);
    }

    private void showDatePickerDialog(long minDate, long maxDate) {
        // The picker always opens on today, not on the bound being edited.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        int selectYear = calendar.get(Calendar.YEAR);
        int selectMonth = calendar.get(Calendar.MONTH);
        int selectDay = calendar.get(Calendar.DAY_OF_MONTH);

        datePickerDialog = new DatePickerDialog(
                getActivity(), callBackDatePickerDialog,
                selectYear,
                selectMonth,
                selectDay);

        if (minDate != 0) {
            datePickerDialog.getDatePicker().setMinDate(minDate);
        }

        if (maxDate != 0) {
            datePickerDialog.getDatePicker().setMaxDate(maxDate);
        }

        datePickerDialog.setCancelable(false);
        datePickerDialog.show();
    }

    protected String toStringDate(int digit) {
        // Pads to two digits, e.g. 7 becomes "07" and 12 stays "12".
        return (digit < 10 ? "0" + digit : digit + "");
    }

    DatePickerDialog.OnDateSetListener callBackDatePickerDialog = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // The month from the picker is zero-based, so day 5 and month 2 give "05.03." followed
            // by the year.
            String strDate = toStringDate(dayOfMonth) + "." + toStringDate(monthOfYear + 1) + "." + toStringDate(year);
            try {
                if (endPeriodFlag) {
                    // The bound is set before the label because setting the label fires the text
                    // watcher, whose refresh reads the bound.
                    periodEnd = TimeUtil.parseShortFormat(strDate);
                    periodEndTextView.setText(strDate);
                } else {
                    periodStart = TimeUtil.parseShortFormat(strDate);
                    periodStartTextView.setText(strDate);
                }
            } catch (ParseException e) {
                Log.i("ParseException", "");
            }
        }
    };

    /**
     * Keeps the previous selection index, clamped to the names, e.g. with 3 names a previous
     * position 5 becomes 2 and no previous selection becomes 0.
     */
    private void updateSpinner() {
        namesAdapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_spinner_item, getSpinnerModels());
        namesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // The old position is read before the new adapter is set, so the previous choice can be
        // kept.
        int selectedItem = nameSpinner.getSelectedItemPosition();
        nameSpinner.setAdapter(namesAdapter);
        nameSpinner.setSelection(Math.max(0, Math.min(namesAdapter.getCount() - 1, selectedItem)));
    }

    private List<Request> getAllRequests() {
        return sentRequstTab ? requestService.getAllServerModels() : requestService.getAllLocalModels();
    }

    private List<String> getSpinnerModels() {
        // A set drops repeated names; the list it gives has no set order.
        Set<String> namesSet = new HashSet<>();
        for (Request model : requests) {
            try {
                namesSet.add(getRequestName(model));
            } catch (Exception e) {
                // A request whose name cannot be built, e.g. one with no user, is logged and left
                // out of the spinner.
                Crashlytics.logException(e);
            }
        }
        return new ArrayList<>(namesSet);
    }

    private String getRequestName(Request model) {
        String orgName = model.getUser().getOrgName();
        String address = model.getUser().getAddress();
        // Missing parts become empty and the result is trimmed, e.g. no organisation and address
        // "X" gives "X", and both missing gives "".
        return new StringBuilder()
                .append(orgName == null ? "" : orgName)
                .append(" ")
                .append(address == null ? "" : address)
                .toString().trim();
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Fires when either date label changes, which re-filters the list for the new period.
            refresh();
        }
    };
}
