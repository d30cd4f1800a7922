package com.taldatia.media.extras;

/**
 * A removable label shown by LabelAdapter: its text and the kind of filter it stands for. Two
 * labels are equal when both text and type match.
 */
public class Label {

    private final String label;
    private final String type;

    public Label(String label, String type) {
        this.label = label;
        this.type = type;
    }

    public String getLabel() {
        return label;
    }

    public String getType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Label)) {
            return false;
        }
        Label other = (Label) o;
        return (label == null ? other.label == null : label.equals(other.label))
                && (type == null ? other.type == null : type.equals(other.type));
    }

    @Override
    public int hashCode() {
        return 31 * (label == null ? 0 : label.hashCode()) + (type == null ? 0 : type.hashCode());
    }
}
