// Stand-in for io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters
// (SectionedRecyclerViewAdapter library), which no reachable registry serves: the layouts of a
// section's items and of its header.
package io.github.luizgrp.sectionedrecyclerviewadapter;

public final class SectionParameters {
    final Integer itemResourceId;
    final Integer headerResourceId;

    private SectionParameters(Builder builder) {
        itemResourceId = builder.itemResourceId;
        headerResourceId = builder.headerResourceId;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Only item and header layouts can be set here; the library's builder also takes footer,
     * loading, failed and empty layouts.
     */
    public static final class Builder {
        private Integer itemResourceId;
        private Integer headerResourceId;

        private Builder() {
        }

        public Builder itemResourceId(int itemResourceId) {
            this.itemResourceId = itemResourceId;
            return this;
        }

        public Builder headerResourceId(int headerResourceId) {
            this.headerResourceId = headerResourceId;
            return this;
        }

        public SectionParameters build() {
            return new SectionParameters(this);
        }
    }
}
