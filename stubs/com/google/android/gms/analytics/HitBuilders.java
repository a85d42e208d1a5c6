/*
 * Stand-in for Google Analytics HitBuilders: each builder collects the fields set on it into the
 * hit map, under plain keys: "hitType" (event, item, screenview, timing), "category", "action",
 * "label", "value", "transactionId", "name", "sku", "price", "quantity", "currencyCode",
 * "variable", and "cd<index>" for a custom dimension.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the hit maps that Tracker.send takes. The real builders store measurement-protocol keys
 * such as "&t", "&ec" and "&cd1", but these stubs store plain names such as "hitType", "category"
 * and "cd1", so code that reads a built map by key sees different keys here.
 */
public class HitBuilders {

    public static class HitBuilder<T extends HitBuilder<T>> {

        private final Map<String, String> map = new HashMap<>();

        HitBuilder(String hitType) {
            map.put("hitType", hitType);
        }

        @SuppressWarnings("unchecked")
        final T set(String key, String value) {
            map.put(key, value);
            return (T) this;
        }

        public T setCustomDimension(int index, String dimension) {
            return set("cd" + index, dimension);
        }

        public Map<String, String> build() {
            return new HashMap<>(map);
        }
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {

        public EventBuilder() {
            super("event");
        }

        public EventBuilder setCategory(String category) {
            return set("category", category);
        }

        public EventBuilder setAction(String action) {
            return set("action", action);
        }

        public EventBuilder setLabel(String label) {
            return set("label", label);
        }

        public EventBuilder setValue(long value) {
            return set("value", Long.toString(value));
        }
    }

    public static class ItemBuilder extends HitBuilder<ItemBuilder> {

        public ItemBuilder() {
            super("item");
        }

        public ItemBuilder setTransactionId(String transactionId) {
            return set("transactionId", transactionId);
        }

        public ItemBuilder setName(String name) {
            return set("name", name);
        }

        public ItemBuilder setSku(String sku) {
            return set("sku", sku);
        }

        public ItemBuilder setCategory(String category) {
            return set("category", category);
        }

        public ItemBuilder setPrice(double price) {
            return set("price", Double.toString(price));
        }

        public ItemBuilder setQuantity(long quantity) {
            return set("quantity", Long.toString(quantity));
        }

        public ItemBuilder setCurrencyCode(String currencyCode) {
            return set("currencyCode", currencyCode);
        }
    }

    public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {

        public ScreenViewBuilder() {
            super("screenview");
        }
    }

    public static class TimingBuilder extends HitBuilder<TimingBuilder> {

        public TimingBuilder() {
            super("timing");
        }

        public TimingBuilder setCategory(String category) {
            return set("category", category);
        }

        public TimingBuilder setValue(long value) {
            return set("value", Long.toString(value));
        }

        public TimingBuilder setVariable(String variable) {
            return set("variable", variable);
        }

        public TimingBuilder setLabel(String label) {
            return set("label", label);
        }
    }
}
