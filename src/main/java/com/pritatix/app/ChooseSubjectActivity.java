/*
 * Lets the user pick a subject from a grid and hands it back as the activity result. onCreate
 * binds the grid, sets SubjectAdapter and starts SubjectTask, which fetches app.api.getSubjects in
 * the background and fills subjects. Tapping a cell returns RESULT_OK with the Subject under "s"
 * and finishes; Back returns RESULT_CANCELED.
 */
package com.pritatix.app;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.pritatix.R;
import com.pritatix.base.BaseActivity;
import com.pritatix.data.Subject;

import java.util.List;

public class ChooseSubjectActivity extends BaseActivity {

  /**
   * Null until the first successful fetch; while null the adapter reports no rows.
   */
  private List<Subject> subjects;
  private Subject subject;

  private SubjectAdapter subjectAdapter = new SubjectAdapter();

  @InjectView(R.id.v_subjects)
  GridView v_subjects;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.act_choose_subject);
    // Must come after setContentView so the grid exists, and before v_subjects is used below.
    ButterKnife.inject(this);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowTitleEnabled(true);
    getSupportActionBar().setTitle(R.string.title_choose_subject);
    v_subjects.setAdapter(subjectAdapter);

    new SubjectTask().execute();
  }

  @Override
  public void onBackPressed() {
    // Back always reports a cancel with an empty intent, so the caller gets no subject.
    setResult(RESULT_CANCELED, new Intent());
    finish();
  }

  private class SubjectAdapter extends BaseAdapter {

    @Override
    public int getCount() {
      return subjects != null ? subjects.size() : 0;
    }

    @Override
    public Subject getItem(int position) {
      return subjects.get(position);
    }

    @Override
    public long getItemId(int position) {
      // The position serves as the id.
      return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
      View v = getLayoutInflater().inflate(R.layout.item_subject, null);
      TextView tv = (TextView) v.findViewById(R.id.tv_subject);
      tv.setText(getItem(position).name);
      tv.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // position is captured per row, so each cell returns its own subject.
          subject = subjects.get(position);
          Intent returnIntent = new Intent();
          returnIntent.putExtra("s", subject);
          setResult(RESULT_OK, returnIntent);
          finish();
        }
      });
      return v;
    }
  }

  private class SubjectTask extends AsyncTask<Void, Void, List<Subject>> {
    @Override
    protected void onPreExecute() {
      setSupportProgressBarIndeterminateVisibility(true);
    }

    @Override
    protected List<Subject> doInBackground(Void... params) {
      List<Subject> _subjects = null;
      try {
        _subjects = app.api.getSubjects();
      } catch (Exception e) {
        // On failure null is returned and onPostExecute leaves subjects as they were.
        handleException(e);
      }
      return _subjects;
    }

    @Override
    protected void onPostExecute(List<Subject> categories) {
      setSupportProgressBarIndeterminateVisibility(false);
      // After a failed fetch the grid keeps its old contents, or stays empty if nothing had
      // loaded.
      if (categories != null) {
        subjects = categories;
        subjectAdapter.notifyDataSetChanged();
      }
    }
  }
}
