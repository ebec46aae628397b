// Part of the Places SDK stand-in: the PlacesClient behind Places.createClient. It answers from
// the list of places in places.tsv (id, name, address, country code, latitude, longitude; one
// place a line) instead of Google's servers. Autocomplete matches the query, case-insensitively,
// inside a place's name or address, keeps only places of the requested country, and returns at
// most five, name matches first. fetchPlace finds a place by id.
package com.google.android.libraries.places.api;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * loadPlaces parses the place file once per process into an unmodifiable list shared by every
 * client that Places.createClient makes. Each method answers with an already completed Task rather
 * than a network call.
 */
final class BundledPlacesClient implements PlacesClient {

    static final String DATA_FILE = "places.tsv";
    private static final int MAX_PREDICTIONS = 5;

    static final class Entry {
        final String id;
        final String name;
        final String address;
        final String country;
        final LatLng latLng;

        Entry(String id, String name, String address, String country, LatLng latLng) {
            this.id = id;
            this.name = name;
            this.address = address;
            this.country = country;
            this.latLng = latLng;
        }
    }

    private static List<Entry> cache;

    private final List<Entry> places;

    BundledPlacesClient(List<Entry> places) {
        this.places = places;
    }

    /**
     * Synchronized so that concurrent first calls parse the file once. A missing file, a line with
     * fewer than six tab-separated columns or an unparsable coordinate throws, and since cache is
     * set only on success, the next call tries again.
     */
    static synchronized List<Entry> loadPlaces() {
        if (cache != null) {
            return cache;
        }
        InputStream in = BundledPlacesClient.class.getClassLoader().getResourceAsStream(DATA_FILE);
        if (in == null) {
            throw new IllegalStateException(DATA_FILE + " is not on the class path");
        }
        List<Entry> entries = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] cols = line.split("\t", -1);
                if (cols.length < 6) {
                    throw new IllegalStateException("bad line in " + DATA_FILE + ": " + line);
                }
                LatLng latLng = new LatLng(Double.parseDouble(cols[4].trim()), Double.parseDouble(cols[5].trim()));
                entries.add(new Entry(cols[0].trim(), cols[1].trim(), cols[2].trim(), cols[3].trim(), latLng));
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + DATA_FILE, e);
        }
        cache = Collections.unmodifiableList(entries);
        return cache;
    }

    @Override
    public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
        String query = request.getQuery() == null ? "" : request.getQuery().trim();
        List<AutocompletePrediction> byName = new ArrayList<>();
        List<AutocompletePrediction> byAddress = new ArrayList<>();
        if (!query.isEmpty()) {
            String needle = query.toLowerCase(Locale.ROOT);
            String country = request.getCountry();
            for (Entry place : places) {
                if (country != null && !country.equalsIgnoreCase(place.country)) {
                    continue;
                }
                AutocompletePrediction prediction = new AutocompletePrediction(place.id, place.name, place.address);
                if (place.name.toLowerCase(Locale.ROOT).contains(needle)) {
                    byName.add(prediction);
                } else if (place.address.toLowerCase(Locale.ROOT).contains(needle)) {
                    byAddress.add(prediction);
                }
            }
        }
        List<AutocompletePrediction> found = new ArrayList<>(byName);
        found.addAll(byAddress);
        // For example, eight matches are cut to the first five, with name matches ahead of address
        // matches.
        if (found.size() > MAX_PREDICTIONS) {
            found = found.subList(0, MAX_PREDICTIONS);
        }
        return Tasks.forResult(FindAutocompletePredictionsResponse.newInstance(found));
    }

    @Override
    public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
        for (Entry place : places) {
            if (place.id.equals(request.getPlaceId())) {
                List<Place.Field> fields = request.getPlaceFields();
                Place result = new Place(fields.contains(Place.Field.LAT_LNG) ? place.latLng : null);
                return Tasks.forResult(FetchPlaceResponse.newInstance(result));
            }
        }
        Status notFound = new Status(CommonStatusCodes.ERROR, "NOT_FOUND: no place with id " + request.getPlaceId());
        return Tasks.forException(new ApiException(notFound));
    }
}
