/*
 * Shows open-source license notices read from an asset text file in a RecyclerView. setupContent
 * starts with an empty section array so the list has zero rows, then reads and splits the asset on
 * an RxJava io thread and swaps the result in on the main thread before notifying the adapter. The
 * text is split on a dashed separator line into sections, and each row binds one pair of
 * neighbouring sections as project name and license.
 */
package com.draletro.beauty.basisplatform.appsetting;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.draletro.beauty.basisplatform.R;
import com.draletro.beauty.uimodule.fragment.FuActivity;
import com.draletro.beauty.uimodule.view.MaterialTilteBar;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class OpenSourceActivity extends FuActivity {

    static final String TAG = "OpenSourceActivity";
    RecyclerView licenseList;
    LicenseAdapter licenseAdapter;

    /**
     * Replaced as a whole on the main thread when loading finishes; it is set to an empty array
     * first, so the adapter never reads a null array.
     */
    String[] licenseEntries;

    @Override
    protected int getLayoutResId() {
        return R.layout.layout_open_source;
    }

    @Override
    protected void setupContent(FrameLayout rootLayout, Bundle savedInstanceState) {
        MaterialTilteBar barLayout = (MaterialTilteBar) findViewById(R.id.title_bar);
        barLayout.setOnBarClickListener(new MaterialTilteBar.OnBarClickListener() {
            @Override
            public void onLeftButtonClick(View v) {
                onBackPressed();
            }

            @Override
            public void onRightButtonClick(View button) {
                return;
            }
        });

        // Empty to start, giving zero rows until the load completes.
        licenseEntries = new String[0];
        licenseAdapter = new LicenseAdapter();
        licenseList = (RecyclerView) findViewById(R.id.rv_open_source_license);
        licenseList.setLayoutManager(new LinearLayoutManager(this));
        licenseList.setAdapter(licenseAdapter);

        // load the license text off the main thread, then show it
        Observable.just(1).map(new Function<Integer, String[]>() {
            @Override
            public String[] apply(Integer integer) throws Exception {
                // The emitted 1 is ignored; subscribeOn moves this read onto an io thread, and
                // observeOn hands the result to accept on the main thread.
                return loadLicenseSections();
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer<String[]>() {
            @Override
            public void accept(String[] strings) throws Exception {
                // Both the swap and the notify run on the main thread, so the adapter never sees
                // the array change while it lays out rows.
                licenseEntries = strings;
                licenseAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Turns the whole asset text into the flat section array the adapter pairs up.
     */
    String[] loadLicenseSections() {
        String allLicenseText = readLicenseText();
        // The null that readLicenseText returns after a read failure and an empty file both end
        // here as zero sections, so the list just stays empty.
        if (StringUtils.isEmpty(allLicenseText)) {
            return new String[0];
        } else {
            // readLicenseText ends every line with a newline, so each separator line becomes
            // dashes plus a newline and matches; e.g. "A\n<sep>\nMIT\n<sep>\nB\n<sep>\nBSD\n"
            // yields four sections, so two rows, and String.split drops any trailing empty pieces.
            return allLicenseText.split("----------------------------------------------------------------------\n");
        }
    }

    /**
     * Reads open_source_license.txt from the app assets in full, or returns null if opening or
     * reading fails.
     */
    String readLicenseText() {
        String allLicenseText = null;
        BufferedReader bufReader = null;

        try {
            InputStream is = getAssets().open("open_source_license.txt");
            // Decoded as UTF-8 whatever the device's default charset is.
            bufReader = new BufferedReader(new InputStreamReader(is, "UTF-8"));

            StringBuilder textBuilder = new StringBuilder();
            String strLine = null;
            while (null != (strLine = bufReader.readLine())) {
                textBuilder.append(strLine);
                // readLine strips each line ending, whether \n or \r\n, and one \n is put back, so
                // the separator match in loadLicenseSections does not depend on the file's line
                // endings.
                textBuilder.append("\n");
            }
            allLicenseText = textBuilder.toString();
        } catch (IOException e) {
            // A failure part way through leaves allLicenseText null, so partial text is never
            // returned.
            Logger.e(TAG, "read from asset failed, errMsg: " + e.getMessage());
        } finally {
            StringUtils.closeSilently(bufReader);
        }


        return allLicenseText;
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    static class LicenseViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView licenseView;

        public LicenseViewHolder(View itemview) {
            super(itemview);

            nameView = (TextView) itemview.findViewById(R.id.tv_project_name);
            licenseView = (TextView) itemview.findViewById(R.id.tv_project_license);
        }

        public void bindLicense(String name, String license) {
            // Trimming drops the newlines left around each section by the split.
            nameView.setText(name.trim());
            licenseView.setText(license.trim());
        }
    }

    // entries alternate between project name and license text
    class LicenseAdapter extends RecyclerView.Adapter<LicenseViewHolder> {


        @Override
        public LicenseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = View.inflate(parent.getContext(), R.layout.layout_open_source_license_item, null);
            return new LicenseViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(LicenseViewHolder holder, int position) {
            // Row n binds sections 2n and 2n+1: row 0 uses entries 0 and 1, row 1 uses 2 and 3.
            holder.bindLicense(licenseEntries[position * 2], licenseEntries[position * 2 + 1]);
        }

        @Override
        public int getItemCount() {
            // Integer division rounds down, so an odd count such as 5 gives 2 rows and the last
            // section is never shown.
            return licenseEntries.length / 2;
        }
    }


}
