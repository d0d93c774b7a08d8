// Stand-in for Play services' com.google.android.gms.maps.SupportMapFragment (Play services are
// on no reachable registry): a fragment whose view is a plain placeholder (a solid colour with
// the word "Bản đồ", map) and which hands its GoogleMap to each getMapAsync callback on the main
// thread once that view is made.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private GoogleMap map;
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView placeholder = new TextView(inflater.getContext());
        placeholder.setText("B\u1ea3n \u0111\u1ed3");
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setBackgroundColor(0xFFCFE3C8);
        map = new GoogleMap(placeholder);
        for (OnMapReadyCallback callback : waiting) deliver(callback);
        waiting.clear();
        return placeholder;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (map != null) {
            deliver(callback);
        } else {
            waiting.add(callback);
        }
    }

    private void deliver(OnMapReadyCallback callback) {
        GoogleMap ready = map;
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(ready));
    }
}
