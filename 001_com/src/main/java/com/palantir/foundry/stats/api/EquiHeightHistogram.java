package com.palantir.foundry.stats.api;

import com.palantir.conjure.java.lib.internal.ConjureCollections;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nonnull;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/**
 * Immutable histogram: a required height, kept as the String it was given, and a list of bins that
 * defaults to empty. JSON is read through Builder.
 */
@JsonDeserialize(builder = EquiHeightHistogram.Builder.class)
public final class EquiHeightHistogram {
  private final String height;
  private final List<EquiHeightHistogramBin> bins;
  /**
   * Not volatile: another thread may not see the cached value, but then it recomputes the same
   * hash, because every input is final.
   */
  private int memoizedHashCode;

  private EquiHeightHistogram(
      String height,
      List<EquiHeightHistogramBin> bins) {
    validateFields(
            height,
            bins);
    this.height = height;
    // Read-only wrapper; modifying the list returned by getBins throws
    // UnsupportedOperationException.
    this.bins = Collections.unmodifiableList(new ArrayList<>(bins));
  }

  @JsonProperty("height")
  public String getHeight() {
    return height;
  }

  @JsonProperty("bins")
  public List<EquiHeightHistogramBin> getBins() {
    return bins;
  }

  @Override
  public boolean equals(Object another) {
    if (this == another) {
      return true;
    }
    return another instanceof EquiHeightHistogram && equalTo((EquiHeightHistogram) another);
  }

  private boolean equalTo(EquiHeightHistogram another) {
    return height.equals(another.height)
        && bins.equals(another.bins);
  }

  @Override
  public int hashCode() {
    int h = memoizedHashCode;
    if (h == 0) {
      h = Objects.hash(height, bins);
      memoizedHashCode = h;
    }
    return h;
  }

  @Override
  public String toString() {
    return "EquiHeightHistogram{"
        + "height: " + height
        + ", bins: " + bins
        + '}';
  }

  /**
   * Goes through the builder, so a null height or bins is rejected by the same checks. The
   * elements are added to the builder's own list, so later changes to the caller's list do not
   * reach the instance.
   */
  public static EquiHeightHistogram of(String height, List<EquiHeightHistogramBin> bins) {
    return builder()
        .height(height)
        .bins(bins)
        .build();
  }

  /**
   * Coming from Builder, only height can be missing, since bins starts as an empty list and its
   * setters reject null.
   */
  private static void validateFields(String height, List<EquiHeightHistogramBin> bins) {
    List<String> missingFields = null;
    missingFields = addFieldIfMissing(missingFields, "height", height);
    missingFields = addFieldIfMissing(missingFields, "bins", bins);
    if (missingFields != null) {
      throw new SafeIllegalArgumentException(
            "Some required fields have not been set",
            SafeArg.of("missingFields", missingFields));
    }
  }

  private static List<String> addFieldIfMissing(List<String> prev, String fieldName, Object fieldValue) {
    List<String> missingFields = prev;
    if (fieldValue == null) {
      if (missingFields == null) {
        // Capacity 2 is one slot per checked field.
        missingFields = new ArrayList<>(2);
      }
      missingFields.add(fieldName);
    }
    return missingFields;
  }

  /**
   * Creates a builder for {@link EquiHeightHistogram EquiHeightHistogram}.
   * <pre>
   * EquiHeightHistogram.builder()
   *    .height(String) // required {@link EquiHeightHistogram#getHeight() height}
   *    .bins|addAllBins(com.palantir.foundry.stats.api.EquiHeightHistogramBin) // {@link EquiHeightHistogram#getBins() bins} elements
   *    .build();
   * </pre>
   * @return A new EquiHeightHistogram builder
   */
  public static Builder builder() {
    return new Builder();
  }


  /**
   * Builds instances of type {@link EquiHeightHistogram EquiHeightHistogram}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @JsonIgnoreProperties(ignoreUnknown = true)
  public static final class Builder {
    private String height;
    private List<EquiHeightHistogramBin> bins = new ArrayList<>();

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code EquiHeightHistogram} instance.
     * All attribute values and collections will be replaced with those from the given instance.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public Builder from(EquiHeightHistogram instance) {
      height(instance.getHeight());
      bins(instance.getBins());
      return this;
    }

    /**
     * Initializes the value for the {@link EquiHeightHistogram#getHeight() height} attribute.
     * <p><em>Regular attribute, mandatory</em>
     * @param height The value for height 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonSetter("height")
    public Builder height(@Nonnull String height) {
      // @Nonnull is only an annotation; this checkNotNull is what rejects null at run time.
      this.height = Preconditions.checkNotNull(height, "height cannot be null");
      return this;
    }

    /**
     * Sets or replaces all elements for {@link EquiHeightHistogram#getBins() bins} list.
     * <p><em>Regular attribute, optional</em>
     * <p><em>If not set, this attribute will have a default value</em>
     * @param bins The elements for bins
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonSetter(value = "bins", nulls = Nulls.SKIP)
    public Builder bins(@Nonnull Iterable<EquiHeightHistogramBin> bins) {
      // Clearing first gives replace semantics; addAllBins appends instead. A JSON null is
      // skipped, keeping the current list, empty by default.
      this.bins.clear();
      return addAllBins(bins);
    }

    /**
     * Adds elements for {@link EquiHeightHistogram#getBins() bins} list.
     * <p><em>Regular attribute, optional</em>
     * @param bins The bins elements to add
     * @return {@code this} builder for use in a chained invocation
     */
    public Builder addAllBins(@Nonnull Iterable<EquiHeightHistogramBin> bins) {
      ConjureCollections.addAll(this.bins, Preconditions.checkNotNull(bins, "bins cannot be null"));
      return this;
    }

    /**
     * Adds one element to {@link EquiHeightHistogram#getBins() bins} list.
     * @param element A bins element
     * @return {@code this} builder for use in a chained invocation
     */
    public Builder bins(EquiHeightHistogramBin element) {
      this.bins.add(element);
      return this;
    }

    /**
     * Builds a new {@link EquiHeightHistogram EquiHeightHistogram}.
     * @return An immutable instance of EquiHeightHistogram
     * @throws SafeIllegalArgumentException if any required attributes are missing
     */
    public EquiHeightHistogram build() {
      return new EquiHeightHistogram(height, bins);
    }
  }
}
