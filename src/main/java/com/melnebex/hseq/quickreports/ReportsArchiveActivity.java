/*
 * Shows saved reports in a drag-sort list and opens a tapped report in QuickReportActivity for
 * editing. An edit mode replaces each row's chevron with a delete control, which asks for
 * confirmation and then removes the report from storage and from the list. onResume rebuilds the
 * adapter, the cursor and reportList each time, and rows are matched to reports purely by
 * position. isEdit is toggled by the edit button and read by the adapter and its click handlers.
 */
package com.melnebex.hseq.quickreports;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.melnebex.hseq.models.Report;
import com.melnebex.hseq.reports.QuickReportActivity;
import com.mobeta.android.dslv.DragSortListView;
import com.mobeta.android.dslv.ReportDragSortCursorAdapter;
import com.roscopeco.ormdroid.Entity;

import java.util.List;

import no.melnebex.BaseHSEQActivity;
import no.melnebex.hseq.tv2.R;
import no.melnebex.utils.LanguageUtil;
import no.melnebex.utils.SharedPreferencesHelper;

public class ReportsArchiveActivity extends BaseHSEQActivity {

  /**
   * Replaced with a new instance on every onResume.
   */
  private ReportDragSortCursorAdapter adapter;

  private boolean isEdit = false;
  /**
   * Parallel to the cursor rows: the row at position N always refers to reportList.get(N), so the
   * two must stay in step.
   */
  private List<Report> reportList;

  private Button editButton;
  private final int REQ_CODE = 101;
  /**
   * Public so the edit screen can return it and close this list as well.
   */
  public static final int RES_CODE_FINISH = 102;


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.report_archive_list);
    View backButton = findViewById(R.id.buttonBack);
    backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View arg0) {
        finish();
      }
    });

    editButton = (Button) findViewById(R.id.buttonEdit);
    editButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View arg0) {
        // The button shows the mode it leads to: entering edit mode sets it to Done. The list is
        // redrawn on a later layout pass, after isEdit has flipped below, so the rows pick up the
        // new mode.
        if (isEdit) {
          editButton.setText(R.string.Edit);
        } else {
          editButton.setText(R.string.Done);
        }
        adapter.notifyDataSetChanged();
        isEdit = !isEdit;
      }
    });
  }

  @Override
  public void onResume() {
    super.onResume();
    String[] cols = new String[] { "name", "date", "locationStr" };
    adapter =
        new ArchiveAdapter(this, R.layout.list_item_click_archive, null, cols, new int[] {
            R.id.title, R.id.subtitle }, 0);
    DragSortListView dslv = (DragSortListView) findViewById(android.R.id.list);
    dslv.setAdapter(adapter);

    // CursorAdapter needs an "_id" column. The "name" column is filled with the report type, not a
    // name.
    MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "name", "date", "locationStr" });
    // The cursor is filled from this same list in order, which keeps row positions and list
    // indexes aligned.
    reportList = Entity.query(Report.class).execute200OrderByIdDesc();
    for (Report report : reportList) {
      cursor.newRow().add(report.getId()).add(report.getType()).add(report.getDate())
          .add(report.getLocationStr());
    }
    adapter.changeCursor(cursor);
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Re-applies the stored language, falling back to "en" when it is null or empty. onCreate is
    // then re-run so the layout is inflated again in that locale, and the new list and edit button
    // get the adapter and the edit mode back.
    SharedPreferencesHelper sph = new SharedPreferencesHelper(this);
    String language = sph.getValue(SharedPreferencesHelper.LANGUAGE);
    if (language == null || language.length() < 1) {
      language = "en";
    }
    LanguageUtil.setDefaultLocale(this, language);
    onCreate(null);
    ((DragSortListView) findViewById(android.R.id.list)).setAdapter(adapter);
    editButton.setText(isEdit ? R.string.Done : R.string.Edit);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Closes this screen only when the edit request it started returns RES_CODE_FINISH. Other
    // results leave the list, which onResume rebuilds.
    if (requestCode == REQ_CODE && resultCode == RES_CODE_FINISH) {
      finish();
    }
  }

  /**
   * A non-static inner class, so it reads isEdit, reportList and adapter directly.
   */
  private class ArchiveAdapter extends ReportDragSortCursorAdapter {
    public ArchiveAdapter(Context context, int layout, Cursor c, String[] from, int[] to,
        int flags) {
      super(context, layout, c, from, to, flags);
      mContext = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
      View v = super.getView(position, convertView, parent);
      View delete = v.findViewById(R.id.click_remove);
      final View chevron = v.findViewById(R.id.chevron);
      ImageView imageView = (ImageView) v.findViewById(R.id.sentImageView);
      // The listener is set again on every getView because rows are recycled. It captures the
      // current position, and a click does nothing while in edit mode.
      v.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
          if (!isEdit) {
            Report report = reportList.get(position);
            Intent editIntent = new Intent(ReportsArchiveActivity.this,
                QuickReportActivity.class);
            editIntent.putExtra("report", report);
            startActivityForResult(editIntent, REQ_CODE);
          }
        }
      });

      if (isEdit) {
        delete.setVisibility(View.VISIBLE);
        chevron.setVisibility(View.GONE);
        v.setClickable(false);
      } else {
        delete.setVisibility(View.GONE);
        chevron.setVisibility(View.VISIBLE);
        v.setClickable(true);
      }
      // The sent icon is taken from reportList at the same position as the row, relying on the
      // list and the cursor agreeing.
      imageView.setImageDrawable(reportList.get(position).isSent() ? getResources()
          .getDrawable(R.drawable.report_sent) : getResources().getDrawable(
          R.drawable.report_unsent));

      delete.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
          AlertDialog.Builder builder = new AlertDialog.Builder(ReportsArchiveActivity.this);
          // The delete action sits on the negative button, and the positive button only dismisses
          // the dialog.
          builder.setNegativeButton(R.string.delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
              // isEdit is checked again because the mode may have changed while the dialog was
              // open. The row is dropped from the adapter, then the Report at the same index is
              // deleted from storage and removed from reportList, so later positions stay aligned.
              if (isEdit) {
                adapter.remove(position);
                adapter.notifyDataSetChanged();
                Report report = reportList.get(position);
                report.delete();
                reportList.remove(position);
              }
            }
          });
          builder.setPositiveButton(R.string.Cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
            }
          });
          builder.show();
        }
      });
      return v;
    }

  }

}
