// Stand-in for the location SDK's LocationClient: reports what Android's own LocationManager gives
// (the newest last known location of the enabled providers, else a single update), with the
// address parts from android.location.Geocoder. With no location to be had it reports 0,0 and no
// address, as a failed fix. Listeners are called on the main looper.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    /** How long to wait for a single update before reporting a failed fix. */
    static final long UPDATE_TIMEOUT_MS = 20000;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();

    public LocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    /** Starts one lookup; the result reaches the listeners later, on the main looper. */
    public void start() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                lookUp();
            }
        });
    }

    private void lookUp() {
        final LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            resolve(null);
            return;
        }
        List<String> providers;
        Location best = null;
        try {
            providers = lm.getProviders(true);
            for (String provider : providers) {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
        } catch (SecurityException e) {
            resolve(null);
            return;
        }
        if (best != null) {
            resolve(best);
            return;
        }
        // No last known location: ask the enabled providers for one update; the first one wins.
        final boolean[] done = {false};
        final List<LocationListener> requested = new ArrayList<LocationListener>();
        final Runnable timeout = new Runnable() {
            @Override
            public void run() {
                if (!done[0]) {
                    done[0] = true;
                    removeAll(lm, requested);
                    resolve(null);
                }
            }
        };
        for (String provider : providers) {
            if (LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                continue;
            }
            LocationListener listener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    if (!done[0]) {
                        done[0] = true;
                        mainHandler.removeCallbacks(timeout);
                        removeAll(lm, requested);
                        resolve(location);
                    }
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            try {
                lm.requestSingleUpdate(provider, listener, Looper.getMainLooper());
                requested.add(listener);
            } catch (SecurityException e) {
                // this provider is not allowed; try the others
            } catch (IllegalArgumentException e) {
                // provider gone meanwhile
            }
        }
        if (requested.isEmpty()) {
            resolve(null);
        } else {
            mainHandler.postDelayed(timeout, UPDATE_TIMEOUT_MS);
        }
    }

    private static void removeAll(LocationManager lm, List<LocationListener> requested) {
        for (LocationListener l : requested) {
            try {
                lm.removeUpdates(l);
            } catch (SecurityException e) {
                // nothing to undo
            }
        }
    }

    /** Builds the result (geocoding off the main thread when asked) and reports it on the main looper. */
    private void resolve(final Location location) {
        if (location == null || !option.isNeedAddress) {
            deliver(toBDLocation(location, null));
            return;
        }
        new Thread("LocationClient-geocoder") {
            @Override
            public void run() {
                Address address = null;
                try {
                    List<Address> found = new Geocoder(context).getFromLocation(
                            location.getLatitude(), location.getLongitude(), 1);
                    if (found != null && !found.isEmpty()) {
                        address = found.get(0);
                    }
                } catch (IOException e) {
                    // no address for this fix
                } catch (RuntimeException e) {
                    // bad coordinates or no geocoder
                }
                final BDLocation result = toBDLocation(location, address);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(result);
                    }
                });
            }
        }.start();
    }

    private static BDLocation toBDLocation(Location location, Address address) {
        BDLocation result = new BDLocation();
        if (location != null) {
            result.latitude = location.getLatitude();
            result.longitude = location.getLongitude();
        }
        if (address != null) {
            result.province = address.getAdminArea();
            result.city = address.getLocality();
            result.district = address.getSubLocality();
            result.street = address.getThoroughfare();
            result.addrStr = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null;
        }
        return result;
    }

    private void deliver(BDLocation result) {
        for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
            listener.onReceiveLocation(result);
        }
    }
}
