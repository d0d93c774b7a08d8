// Stand-in for io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection
// (SectionedRecyclerViewAdapter library), which no reachable registry serves: a Section that always
// shows its content rows.
package io.github.luizgrp.sectionedrecyclerviewadapter;

public abstract class StatelessSection extends Section {
    public StatelessSection(SectionParameters sectionParameters) {
        super(sectionParameters);
    }
}
