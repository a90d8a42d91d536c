/*
 * Shows a list of lectures fetched as JSON from the server, with a long-press menu to play, share
 * or download each one. When the view is created, the list is filled from a JSON string cached in
 * preferences if one is stored, otherwise from a Volley request whose response is cached and then
 * parsed by onBindData into the model list behind the adapter. Swipe-to-refresh repeats the
 * request, and both the success and error paths clear the loading dialog and the refresh spinner.
 * Downloads run in the inner AsyncTask, which writes the audio file under external storage,
 * updates a notification and records the local copy in the database so a later download of the
 * same id is refused.
 */
package com.veltano.childrentqori.view.fragment;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.veltano.childrentqori.R;
import com.veltano.childrentqori.adapter.CeramahAdapter;
import com.veltano.childrentqori.helper.Data;
import com.veltano.childrentqori.helper.DatabaseHelper;
import com.veltano.childrentqori.helper.PlayerService;
import com.veltano.childrentqori.helper.PreferenceHelper;
import com.veltano.childrentqori.helper.UiHelper;
import com.veltano.childrentqori.model.Ceramah;
import com.veltano.childrentqori.view.CeramahView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link OnlineFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link OnlineFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class OnlineFragment extends Fragment {

    /**
     * Evaluated from Data.BASE_URL() when the fragment object is constructed, so each instance
     * keeps the address it was built with.
     */
    private final String URL_DATA = Data.BASE_URL() + "index.php/android/getdataceramah";
    private OnFragmentInteractionListener mListener;
    private ListView listView;
    /**
     * The same list object is given to the adapter and to CeramahView.songSelected; it is cleared
     * and refilled in place rather than replaced, so the adapter keeps seeing the current entries.
     */
    public ArrayList<Ceramah> model = new ArrayList<Ceramah>();
    private Dialog dialog;
    private CeramahAdapter adapter;
    private RequestQueue queue;
    private View view;
    /**
     * Used as the Volley tag on every request this fragment sends, so onDestroyView can cancel
     * them as a group.
     */
    final String TAG = getClass().getSimpleName();

    private SwipeRefreshLayout swipeRefreshLayout;
    //Download file
    private File audioFIle;
    private PlayerService.PlayerBinder myPlayerService = null;
    DatabaseHelper databaseHelper;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    public OnlineFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment OnlineFragment.
     */
    public static OnlineFragment newInstance(String param1, String param2) {
        OnlineFragment fragment = new OnlineFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getString(ARG_PARAM1);
            getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_online, container, false);
        // The database helper and initView must come before either branch below, since onBindData
        // needs the adapter and list view and the else branch shows the dialog that initView
        // creates.
        databaseHelper = new DatabaseHelper(getActivity());
        initView(view);
        // A cached response skips the network: the stored JSON is bound directly, and no request
        // is made until the user swipes to refresh.
        if (PreferenceHelper.cekStoredValue(getActivity())) {
            String json = PreferenceHelper.getStoredValue(getActivity(), getString(R.string.json_online));
            onBindData(json);
        } else {
            dialog.show();
            requestDataCeramah();
        }

        return view;
    }

    private void requestDataCeramah() {
        StringRequest request = new StringRequest(URL_DATA, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("Response", response);
                // The raw response is cached before it is parsed, so it is stored even if it later
                // fails to parse or reports a result other than true, and the next onCreateView
                // binds that stored text.
                PreferenceHelper.setStoredValue(getActivity(), getString(R.string.json_online), response);
                onBindData(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onErorNetwork();
                Log.i("VollerError", error.toString());
            }
        });
        // One attempt only: a 20,000 ms timeout with zero retries means the backoff multiplier
        // never applies and a slow server goes straight to onErorNetwork.
        int socketTimeout = 20000;//20 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        request.setRetryPolicy(policy);
        request.setTag(TAG);
        queue.add(request);
    }

    private void onBindData(String json) {
        // Notifying right after clearing makes the list drop its old rows before parsing starts,
        // so stale entries are not shown next to new ones.
        model.clear();
        adapter.notifyDataSetChanged();
        try {
            JSONObject jsonObject = new JSONObject(json);
            // Only the exact string "true" under the result key counts as success; any other value
            // takes the else branch, and a missing key throws and reaches the catch, both ending
            // in onErorNetwork.
            if (jsonObject.getString("result").equals("true")) {
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    // Each entry must carry all four keys, or getString throws and the loop stops.
                    // Items are marked online, unlike the offline copies that DownloadMP3 writes
                    // to the database.
                    Ceramah ceramah = new Ceramah(obj.getString("id_ceramah"), obj.getString("ceramah_nama"),
                            obj.getString("ceramah_deskripsi"), obj.getString("ceramah_file"), "online");
                    model.add(ceramah);
                }
                adapter.notifyDataSetChanged();
                listView.requestLayout();
                onCompleteRequest();
            } else {
                onErorNetwork();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            onErorNetwork();
        }
    }

    private void initView(View view) {
        swipeRefreshLayout = view.findViewById(R.id.swipeContainer);
        listView = view.findViewById(R.id.listview);
        // Created once per view; onCreateView shows it only for the first load, and
        // onCompleteRequest or onErorNetwork dismisses it.
        dialog = UiHelper.loading(getActivity(), "Harap tunggu, sedang meminta data ...");
        // The application context keeps the request queue from holding a reference to the
        // activity. A new queue is made each time the view is created, and stopped with it.
        queue = Volley.newRequestQueue(getActivity().getApplicationContext());

        adapter = new CeramahAdapter(getActivity(), model);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap hands the whole model and the tapped position to CeramahView, so playback
                // works on the full list rather than a single item.
                CeramahView.songSelected(getActivity(), model, position);

            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // Returning true consumes the long press, so the tap listener above does not also
                // fire and start playback.
                showOptionDialog(position);
                return true;
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh always goes to the network, bypassing the cached JSON, and does not
                // show the loading dialog; the spinner is stopped by onCompleteRequest or
                // onErorNetwork.
                requestDataCeramah();
            }
        });
    }

    /**
     * The view's queue goes with it, and its pending answers are dropped, as they would reach a
     * fragment that may be detached.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        queue.cancelAll(TAG);
        queue.stop();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The check runs on every attach, and a host that does not implement the interface fails
        // at once with a RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference keeps the fragment from holding on to the activity once it is
        // detached.
        mListener = null;
    }

    private void onErorNetwork() {
        Toast.makeText(getActivity(), "Terjadi kesalahan koneksi, periksa koneksi Anda", Toast.LENGTH_SHORT).show();
        // The dialog is shown only for the first load, so a failed swipe refresh finds it already
        // hidden; both indicators are reset so the user can try again.
        if (dialog.isShowing()) dialog.dismiss();
        swipeRefreshLayout.setRefreshing(false);
    }

    private void showOptionDialog(final int position) {
        // A fresh dialog is built for each long press; position is final so all four click
        // handlers act on the same row.
        final Dialog dialogs = new Dialog(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View pickerView = inflater.inflate(R.layout.dialog_option, null);
        TextView txtPlayDownload = pickerView.findViewById(R.id.text_playdownload);
        TextView txtPlay = pickerView.findViewById(R.id.txt_play);
        TextView txtDownload = pickerView.findViewById(R.id.txt_download);
        TextView txtShare = pickerView.findViewById(R.id.txt_share);

        txtPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogs.dismiss();

                CeramahView.songSelected(getActivity(), model, position);
            }
        });

        txtShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogs.dismiss();
                Intent textShareIntent = new Intent(Intent.ACTION_SEND);
                textShareIntent.putExtra(Intent.EXTRA_TEXT, "Download aplikasi Tausyiah di Plasytore https://play.google.com/store/apps/details?id=com.rm,tausyiah");
                textShareIntent.setType("text/plain");
                startActivity(textShareIntent);
            }
        });

        txtDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogs.dismiss();
                // A count above zero from cekID means the id is already stored offline, which
                // DownloadMP3 records on success, so the same lecture is not downloaded twice.
                if (databaseHelper.cekID(model.get(position).getId()) > 0) {
                    Toast.makeText(getActivity(), "Ceramah sudah tersedia secara offline, Anda tidak perlu mendownload", Toast.LENGTH_SHORT).show();
                } else {
                    new DownloadMP3(model.get(position)).execute();
                }

            }
        });

        txtPlayDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogs.dismiss();
                if (databaseHelper.cekID(model.get(position).getId()) > 0) {
                    Toast.makeText(getActivity(), "Ceramah sudah tersedia secara offline, Anda tidak perlu mendownload", Toast.LENGTH_SHORT).show();
                } else {
                    // Playback of the online entry starts at once, while the download of the same
                    // entry runs in the background.
                    CeramahView.songSelected(getActivity(), model, position);
                    new DownloadMP3(model.get(position)).execute();
                }

            }
        });


        dialogs.setContentView(pickerView);
        dialogs.show();

    }

    private void onCompleteRequest() {
        // Called without an isShowing check, since a swipe refresh reaches here without having
        // shown the dialog, and dismissing a hidden dialog does nothing.
        dialog.dismiss();
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially to other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }


    /**
     * The AsyncTask parameters and result are not used; state passes through fields that
     * doInBackground sets on a worker thread and onPostExecute then reads on the main thread.
     */
    class DownloadMP3 extends AsyncTask<String, String, String> {
        Ceramah ceramah;
        // Each task keeps its own result, and the application context that outlives this screen.
        private String filepath;
        private boolean isDownloadSuccess;
        private Context context;

        public DownloadMP3(Ceramah ceramah) {
            this.ceramah = ceramah;
            // Taken in the constructor, which runs from a click handler while the fragment is
            // attached, so onPostExecute can still build notifications after the screen is gone.
            this.context = getActivity().getApplicationContext();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Toast.makeText(getActivity(), "Memulai download, lihat pada notifiaksi...", Toast.LENGTH_SHORT).show();

            Intent notificationIntent = new Intent(getActivity(), CeramahView.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(getActivity(), 0,
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            Notification notification = new Notification.Builder(getActivity())
                    .setContentTitle("Tausyiah")
                    .setContentText("Sedang mendownload " + ceramah.getJudul())
                    .setSmallIcon(R.drawable.ic_file_download_black_24dp)
                    .setContentIntent(pendingIntent).build();

            NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            // The start, completion and failure notices all use notification id 0, so each one
            // replaces the last, even across downloads that run at the same time.
            notificationManager.notify(0, notification);
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // The remote address is the base URL plus the assets audio folder plus the
                // lecture's file name, which is also used below as the local file name.
                URL url = new URL(Data.BASE_URL() + "/assets/audio/" + ceramah.getFile());
                Log.i("URL", "http://media.example/API/tausyiah/assets/audio/" + ceramah.getFile());
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.setDoOutput(true);
                urlConnection.connect();

                File SDCardRoot = Environment.getExternalStorageDirectory().getAbsoluteFile();

                String filename = ceramah.getFile();
                Log.i("Local filename:", "" + filename);
                File file = new File(SDCardRoot, filename);
                String rootPath = SDCardRoot.getCanonicalPath();
                // The resolved path must start with the storage root plus a separator. For
                // example, a root of /storage/emulated/0 with a.mp3 gives
                // /storage/emulated/0/a.mp3 and passes, while ../b.mp3 resolves to
                // /storage/emulated/b.mp3 and is rejected. The added separator also stops a
                // sibling such as /storage/emulated/0x from matching.
                if (!file.getCanonicalPath().startsWith(rootPath.endsWith(File.separator) ? rootPath : rootPath + File.separator)) {
                    urlConnection.disconnect();
                    throw new IOException("Invalid file name: " + filename);
                }
                if (file.createNewFile()) {
                    file.createNewFile();
                }

                // Opening the stream truncates any existing file of the same name, so a repeated
                // download overwrites the earlier copy.
                FileOutputStream fileOutput = new FileOutputStream(file);

                InputStream inputStream = urlConnection.getInputStream();

                int totalSize = urlConnection.getContentLength();
                int downloadedSize = 0;

                byte[] buffer = new byte[1024];
                int bufferLength = 0;

                // read returns -1 at end of stream, which ends the loop; each pass writes up to
                // 1,024 bytes and adds them to the running count that is compared with totalSize
                // afterwards.
                while ((bufferLength = inputStream.read(buffer)) > 0) {
                    fileOutput.write(buffer, 0, bufferLength);
                    downloadedSize += bufferLength;
                    Log.i("Progress:", "downloadedSize:" + downloadedSize + "totalSize:" + totalSize);
                }

                fileOutput.close();
                // The download succeeds only when the bytes read equal the advertised length. For
                // example, 52,480 read against a header of 52,480 sets the path, while the same
                // 52,480 read against -1 deletes the file and fails.
                isDownloadSuccess = downloadedSize == totalSize;
                if (isDownloadSuccess)
                    filepath = file.getPath();
                else
                    file.delete();
            } catch (MalformedURLException e) {
                isDownloadSuccess = false;
                e.printStackTrace();
            } catch (IOException e) {
                isDownloadSuccess = false;
                filepath = null;
                e.printStackTrace();
            }
            Log.i("filepath:", " " + filepath);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Only a successful download reaches the database; the failure branch writes nothing,
            // so the lecture can be tried again from the option menu.
            if (isDownloadSuccess) {
                Intent notificationIntent = new Intent(context, CeramahView.class);
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                        notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                Notification notification = new Notification.Builder(context)
                        .setContentTitle("Download Complete")
                        .setContentText("Selesai mendownload " + ceramah.getJudul())
                        .setSmallIcon(R.drawable.ic_file_download_black_24dp)
                        .setContentIntent(pendingIntent).build();

                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(0, notification);
                // The stored entry keeps the id, title and description but replaces the remote
                // file name with the local path and is marked offline, and this id is what cekID
                // is later queried with.
                databaseHelper.addCeramah(new Ceramah(ceramah.getId(), ceramah.getJudul(), ceramah.getDeskripsi(), filepath, "offline"));
            } else {
                Intent notificationIntent = new Intent(context, CeramahView.class);
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                        notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                Notification notification = new Notification.Builder(context)
                        .setContentTitle("Gagal Mendownload")
                        .setContentText("Tidak dapat mendownload " + ceramah.getJudul())
                        .setSmallIcon(R.drawable.ic_file_download_black_24dp)
                        .setContentIntent(pendingIntent).build();

                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(0, notification);
            }

        }
    }
}
