package com.palantir.foundry.stats.api;

import com.palantir.conjure.java.lib.internal.ConjureCollections;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/**
 * Immutable statistics record for a date column. JSON is read through Builder, so a deserialized
 * instance passes the same null checks as one built in code.
 */
@JsonDeserialize(builder = DateColumnStats.Builder.class)
public final class DateColumnStats {
  private final ColumnType type;
  private final Value nullCount;
  private final Value uniqueCount;
  private final List<ValueFrequency> frequentItems;
  private final Optional<Value> min;
  private final Optional<Value> max;
  private final List<ProbabilityInterval> distribution;
  private final Set<String> sampleUniqueItems;
  private final Optional<Value> totalLength;
  private final Optional<Value> maxLength;
  /**
   * Cached hash, where 0 means not yet computed. It is volatile so a value written by one thread
   * is visible to others; a thread that still reads 0 just recomputes the same result.
   */
  private volatile int memoizedHashCode;

  private DateColumnStats(
      ColumnType type,
      Value nullCount,
      Value uniqueCount,
      List<ValueFrequency> frequentItems,
      Optional<Value> min,
      Optional<Value> max,
      List<ProbabilityInterval> distribution,
      Set<String> sampleUniqueItems,
      Optional<Value> totalLength,
      Optional<Value> maxLength) {
    // Rejects null arguments before anything is assigned. After this every field is non-null,
    // which equalTo and hashCode rely on, since neither guards against null.
    validateFields(
            type,
            nullCount,
            uniqueCount,
            frequentItems,
            min,
            max,
            distribution,
            sampleUniqueItems,
            totalLength,
            maxLength);
    this.type = type;
    this.nullCount = nullCount;
    this.uniqueCount = uniqueCount;
    // Read-only wrapper: a caller of getFrequentItems that tries to add or remove gets
    // UnsupportedOperationException. The same holds for distribution and sampleUniqueItems below.
    this.frequentItems = Collections.unmodifiableList(new ArrayList<>(frequentItems));
    this.min = min;
    this.max = max;
    this.distribution = Collections.unmodifiableList(new ArrayList<>(distribution));
    // Iteration order is the order of the set handed in; from Builder that is the LinkedHashSet's
    // first-insertion order.
    this.sampleUniqueItems = Collections.unmodifiableSet(new LinkedHashSet<>(sampleUniqueItems));
    this.totalLength = totalLength;
    this.maxLength = maxLength;
  }

  @JsonProperty("type")
  public ColumnType getType() {
    return type;
  }

  @JsonProperty("nullCount")
  public Value getNullCount() {
    return nullCount;
  }

  @JsonProperty("uniqueCount")
  public Value getUniqueCount() {
    return uniqueCount;
  }

  @JsonProperty("frequentItems")
  public List<ValueFrequency> getFrequentItems() {
    return frequentItems;
  }

  @JsonProperty("min")
  public Optional<Value> getMin() {
    return min;
  }

  @JsonProperty("max")
  public Optional<Value> getMax() {
    return max;
  }

  @JsonProperty("distribution")
  public List<ProbabilityInterval> getDistribution() {
    return distribution;
  }

  @JsonProperty("sampleUniqueItems")
  public Set<String> getSampleUniqueItems() {
    return sampleUniqueItems;
  }

  @JsonProperty("totalLength")
  public Optional<Value> getTotalLength() {
    return totalLength;
  }

  @JsonProperty("maxLength")
  public Optional<Value> getMaxLength() {
    return maxLength;
  }

  @Override
  public boolean equals(Object another) {
    if (this == another) {
      return true;
    }
    // instanceof is false for null, so equals(null) returns false without reaching equalTo.
    return another instanceof DateColumnStats && equalTo((DateColumnStats) another);
  }

  private boolean equalTo(DateColumnStats another) {
    // Optionals compare by content, so two empty ones are equal. Lists compare in order, so the
    // same items in a different order make the instances unequal.
    return type.equals(another.type)
        && nullCount.equals(another.nullCount)
        && uniqueCount.equals(another.uniqueCount)
        && frequentItems.equals(another.frequentItems)
        && min.equals(another.min)
        && max.equals(another.max)
        && distribution.equals(another.distribution)
        && sampleUniqueItems.equals(another.sampleUniqueItems)
        && totalLength.equals(another.totalLength)
        && maxLength.equals(another.maxLength);
  }

  @Override
  public int hashCode() {
    int h = memoizedHashCode;
    if (h == 0) {
      // If the combined hash happens to be exactly 0, it is recomputed on every call. The result
      // stays correct; only the caching is lost.
      h = Objects.hash(type, nullCount, uniqueCount, frequentItems, min, max, distribution, sampleUniqueItems, totalLength, maxLength);
      memoizedHashCode = h;
    }
    return h;
  }

  @Override
  public String toString() {
    return "DateColumnStats{"
        + "type: " + type
        + ", nullCount: " + nullCount
        + ", uniqueCount: " + uniqueCount
        + ", frequentItems: " + frequentItems
        + ", min: " + min
        + ", max: " + max
        + ", distribution: " + distribution
        + ", sampleUniqueItems: " + sampleUniqueItems
        + ", totalLength: " + totalLength
        + ", maxLength: " + maxLength
        + '}';
  }

  /**
   * Collects the name of every null argument before throwing, so one exception reports all missing
   * fields at once, e.g. [type, uniqueCount] when neither was set. Coming from Builder, only type,
   * nullCount and uniqueCount can be null, because its other fields start non-null and their
   * setters reject null.
   */
  private static void validateFields(ColumnType type, Value nullCount, Value uniqueCount, List<ValueFrequency> frequentItems, Optional<Value> min, Optional<Value> max, List<ProbabilityInterval> distribution, Set<String> sampleUniqueItems, Optional<Value> totalLength, Optional<Value> maxLength) {
    List<String> missingFields = null;
    missingFields = addFieldIfMissing(missingFields, "type", type);
    missingFields = addFieldIfMissing(missingFields, "nullCount", nullCount);
    missingFields = addFieldIfMissing(missingFields, "uniqueCount", uniqueCount);
    missingFields = addFieldIfMissing(missingFields, "frequentItems", frequentItems);
    missingFields = addFieldIfMissing(missingFields, "min", min);
    missingFields = addFieldIfMissing(missingFields, "max", max);
    missingFields = addFieldIfMissing(missingFields, "distribution", distribution);
    missingFields = addFieldIfMissing(missingFields, "sampleUniqueItems", sampleUniqueItems);
    missingFields = addFieldIfMissing(missingFields, "totalLength", totalLength);
    missingFields = addFieldIfMissing(missingFields, "maxLength", maxLength);
    if (missingFields != null) {
      throw new SafeIllegalArgumentException(
            "Some required fields have not been set",
            SafeArg.of("missingFields", missingFields));
    }
  }

  /**
   * Allocates the list only on the first missing field, so when everything is present no list is
   * created and null is returned. A non-null fieldValue returns prev unchanged.
   */
  private static List<String> addFieldIfMissing(List<String> prev, String fieldName, Object fieldValue) {
    List<String> missingFields = prev;
    if (fieldValue == null) {
      if (missingFields == null) {
        // Capacity 10 is one slot per checked field, so the list never has to grow.
        missingFields = new ArrayList<>(10);
      }
      missingFields.add(fieldName);
    }
    return missingFields;
  }

  /**
   * Creates a builder for {@link DateColumnStats DateColumnStats}.
   * <pre>
   * DateColumnStats.builder()
   *    .type(com.palantir.foundry.stats.api.ColumnType) // required {@link DateColumnStats#getType() type}
   *    .nullCount(com.palantir.foundry.stats.api.Value) // required {@link DateColumnStats#getNullCount() nullCount}
   *    .uniqueCount(com.palantir.foundry.stats.api.Value) // required {@link DateColumnStats#getUniqueCount() uniqueCount}
   *    .frequentItems|addAllFrequentItems(com.palantir.foundry.stats.api.ValueFrequency) // {@link DateColumnStats#getFrequentItems() frequentItems} elements
   *    .min(com.palantir.foundry.stats.api.Value) // optional {@link DateColumnStats#getMin() min}
   *    .max(com.palantir.foundry.stats.api.Value) // optional {@link DateColumnStats#getMax() max}
   *    .distribution|addAllDistribution(com.palantir.foundry.stats.api.ProbabilityInterval) // {@link DateColumnStats#getDistribution() distribution} elements
   *    .sampleUniqueItems|addAllSampleUniqueItems(String) // {@link DateColumnStats#getSampleUniqueItems() sampleUniqueItems} elements
   *    .totalLength(com.palantir.foundry.stats.api.Value) // optional {@link DateColumnStats#getTotalLength() totalLength}
   *    .maxLength(com.palantir.foundry.stats.api.Value) // optional {@link DateColumnStats#getMaxLength() maxLength}
   *    .build();
   * </pre>
   * @return A new DateColumnStats builder
   */
  public static Builder builder() {
    return new Builder();
  }


  /**
   * Builds instances of type {@link DateColumnStats DateColumnStats}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @JsonIgnoreProperties(ignoreUnknown = true)
  public static final class Builder {
    /**
     * Required fields start as null and are only checked in build(). Collections and Optionals
     * start empty, so leaving them unset is valid and yields empty values.
     */
    private ColumnType type;
    private Value nullCount;
    private Value uniqueCount;
    private List<ValueFrequency> frequentItems = new ArrayList<>();
    private Optional<Value> min = Optional.empty();
    private Optional<Value> max = Optional.empty();
    private List<ProbabilityInterval> distribution = new ArrayList<>();
    /**
     * LinkedHashSet drops duplicates and keeps first-insertion order: adding "a", "b", "a" yields
     * [a, b].
     */
    private Set<String> sampleUniqueItems = new LinkedHashSet<>();
    private Optional<Value> totalLength = Optional.empty();
    private Optional<Value> maxLength = Optional.empty();

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code DateColumnStats} instance.
     * All attribute values and collections will be replaced with those from the given instance.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public Builder from(DateColumnStats instance) {
      // Goes through the public setters, so each collection is cleared before it is refilled and
      // the same null checks apply as for direct calls.
      type(instance.getType());
      nullCount(instance.getNullCount());
      uniqueCount(instance.getUniqueCount());
      frequentItems(instance.getFrequentItems());
      min(instance.getMin());
      max(instance.getMax());
      distribution(instance.getDistribution());
      sampleUniqueItems(instance.getSampleUniqueItems());
      totalLength(instance.getTotalLength());
      maxLength(instance.getMaxLength());
      return this;
    }

    /**
     * Initializes the value for the {@link DateColumnStats#getType() type} attribute.
     * <p><em>Regular attribute, mandatory</em>
     * @param type The value for type 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonSetter("type")
    public Builder type(ColumnType type) {
      // Fails at the call, naming the field, rather than later in build().
      this.type = Preconditions.checkNotNull(type, "type cannot be null");
      return this;
    }

    /**
     * Initializes the value for the {@link DateColumnStats#getNullCount() nullCount} attribute.
     * <p><em>Regular attribute, mandatory</em>
     * @param nullCount The value for nullCount 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonSetter("nullCount")
    public Builder nullCount(Value nullCount) {
      this.nullCount = Preconditions.checkNotNull(nullCount, "nullCount cannot be null");
      return this;
    }

    /**
     * Initializes the value for the {@link DateColumnStats#getUniqueCount() uniqueCount} attribute.
     * <p><em>Regular attribute, mandatory</em>
     * @param uniqueCount The value for uniqueCount 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonSetter("uniqueCount")
    public Builder uniqueCount(Value uniqueCount) {
      this.uniqueCount = Preconditions.checkNotNull(uniqueCount, "uniqueCount cannot be null");
      return this;
    }

    /**
     * Sets or replaces all elements for {@link DateColumnStats#getFrequentItems() frequentItems} list.
     * <p><em>Regular attribute, optional</em>
     * <p><em>If not set, this attribute will have a default value</em>
     * @param frequentItems The elements for frequentItems
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonSetter(value = "frequentItems", nulls = Nulls.SKIP)
    public Builder frequentItems(Iterable<ValueFrequency> frequentItems) {
      // Clearing first gives replace semantics; addAllFrequentItems appends instead. With
      // Nulls.SKIP, a JSON null never reaches this method, so the list keeps its current contents
      // instead of failing the null check.
      this.frequentItems.clear();
      return addAllFrequentItems(frequentItems);
    }

    /**
     * Adds elements for {@link DateColumnStats#getFrequentItems() frequentItems} list.
     * <p><em>Regular attribute, optional</em>
     * @param frequentItems The frequentItems elements to add
     * @return {@code this} builder for use in a chained invocation
     */
    public Builder addAllFrequentItems(Iterable<ValueFrequency> frequentItems) {
      ConjureCollections.addAll(this.frequentItems, Preconditions.checkNotNull(frequentItems, "frequentItems cannot be null"));
      return this;
    }

    /**
     * Adds one element to {@link DateColumnStats#getFrequentItems() frequentItems} list.
     * @param element A frequentItems element
     * @return {@code this} builder for use in a chained invocation
     */
    public Builder frequentItems(ValueFrequency element) {
      this.frequentItems.add(element);
      return this;
    }

    /**
     * Initializes the optional value {@link DateColumnStats#getMin() min} to min.
     * <p><em>Regular attribute, optional</em>
     * @param min The value for min
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonSetter(value = "min", nulls = Nulls.SKIP)
    public Builder min(Optional<Value> min) {
      // Passing Optional.empty() clears a value set earlier; a null Optional is rejected. A JSON
      // null is skipped and leaves the field unchanged.
      this.min = Preconditions.checkNotNull(min, "min cannot be null");
      return this;
    }

    /**
     * Initializes the optional value {@link DateColumnStats#getMin() min} to min.
     * <p><em>Regular attribute, optional</em>
     * @param min The value for min
     * @return {@code this} builder for use in a chained invocation
     */
    public Builder min(Value min) {
      // Wraps a present value. A null Value is rejected here, not turned into empty; use the
      // Optional overload to clear.
      this.min = Optional.of(Preconditions.checkNotNull(min, "min cannot be null"));
      return this;
    }

    /**
     * Initializes the optional value {@link DateColumnStats#getMax() max} to max.
     * <p><em>Regular attribute, optional</em>
     * @param max The value for max
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonSetter(value = "max", nulls = Nulls.SKIP)
    public Builder max(Optional<Value> max) {
      this.max = Preconditions.checkNotNull(max, "max cannot be null");
      return this;
    }

    /**
     * Initializes the optional value {@link DateColumnStats#getMax() max} to max.
     * <p><em>Regular attribute, optional</em>
     * @param max The value for max
     * @return {@code this} builder for use in a chained invocation
     */
    public Builder max(Value max) {
      this.max = Optional.of(Preconditions.checkNotNull(max, "max cannot be null"));
      return this;
    }

    /**
     * Sets or replaces all elements for {@link DateColumnStats#getDistribution() distribution} list.
     * <p><em>Regular attribute, optional</em>
     * <p><em>If not set, this attribute will have a default value</em>
     * @param distribution The elements for distribution
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonSetter(value = "distribution", nulls = Nulls.SKIP)
    public Builder distribution(Iterable<ProbabilityInterval> distribution) {
      this.distribution.clear();
      return addAllDistribution(distribution);
    }

    /**
     * Adds elements for {@link DateColumnStats#getDistribution() distribution} list.
     * <p><em>Regular attribute, optional</em>
     * @param distribution The distribution elements to add
     * @return {@code this} builder for use in a chained invocation
     */
    public Builder addAllDistribution(Iterable<ProbabilityInterval> distribution) {
      ConjureCollections.addAll(this.distribution, Preconditions.checkNotNull(distribution, "distribution cannot be null"));
      return this;
    }

    /**
     * Adds one element to {@link DateColumnStats#getDistribution() distribution} list.
     * @param element A distribution element
     * @return {@code this} builder for use in a chained invocation
     */
    public Builder distribution(ProbabilityInterval element) {
      this.distribution.add(element);
      return this;
    }

    /**
     * Sets or replaces all elements for {@link DateColumnStats#getSampleUniqueItems() sampleUniqueItems} set.
     * <p><em>Regular attribute, optional</em>
     * <p><em>If not set, this attribute will have a default value</em>
     * @param sampleUniqueItems The elements for sampleUniqueItems
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonSetter(value = "sampleUniqueItems", nulls = Nulls.SKIP)
    public Builder sampleUniqueItems(Iterable<String> sampleUniqueItems) {
      // Replaces the whole set. Duplicates in the iterable collapse to one entry at the position
      // of the first.
      this.sampleUniqueItems.clear();
      return addAllSampleUniqueItems(sampleUniqueItems);
    }

    /**
     * Adds elements for {@link DateColumnStats#getSampleUniqueItems() sampleUniqueItems} set.
     * <p><em>Regular attribute, optional</em>
     * @param sampleUniqueItems The sampleUniqueItems elements to add
     * @return {@code this} builder for use in a chained invocation
     */
    public Builder addAllSampleUniqueItems(Iterable<String> sampleUniqueItems) {
      ConjureCollections.addAll(this.sampleUniqueItems, Preconditions.checkNotNull(sampleUniqueItems, "sampleUniqueItems cannot be null"));
      return this;
    }

    /**
     * Adds one element to {@link DateColumnStats#getSampleUniqueItems() sampleUniqueItems} set.
     * @param element A sampleUniqueItems element
     * @return {@code this} builder for use in a chained invocation
     */
    public Builder sampleUniqueItems(String element) {
      this.sampleUniqueItems.add(element);
      return this;
    }

    /**
     * Initializes the optional value {@link DateColumnStats#getTotalLength() totalLength} to totalLength.
     * <p><em>Regular attribute, optional</em>
     * @param totalLength The value for totalLength
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonSetter(value = "totalLength", nulls = Nulls.SKIP)
    public Builder totalLength(Optional<Value> totalLength) {
      this.totalLength = Preconditions.checkNotNull(totalLength, "totalLength cannot be null");
      return this;
    }

    /**
     * Initializes the optional value {@link DateColumnStats#getTotalLength() totalLength} to totalLength.
     * <p><em>Regular attribute, optional</em>
     * @param totalLength The value for totalLength
     * @return {@code this} builder for use in a chained invocation
     */
    public Builder totalLength(Value totalLength) {
      this.totalLength = Optional.of(Preconditions.checkNotNull(totalLength, "totalLength cannot be null"));
      return this;
    }

    /**
     * Initializes the optional value {@link DateColumnStats#getMaxLength() maxLength} to maxLength.
     * <p><em>Regular attribute, optional</em>
     * @param maxLength The value for maxLength
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonSetter(value = "maxLength", nulls = Nulls.SKIP)
    public Builder maxLength(Optional<Value> maxLength) {
      this.maxLength = Preconditions.checkNotNull(maxLength, "maxLength cannot be null");
      return this;
    }

    /**
     * Initializes the optional value {@link DateColumnStats#getMaxLength() maxLength} to maxLength.
     * <p><em>Regular attribute, optional</em>
     * @param maxLength The value for maxLength
     * @return {@code this} builder for use in a chained invocation
     */
    public Builder maxLength(Value maxLength) {
      this.maxLength = Optional.of(Preconditions.checkNotNull(maxLength, "maxLength cannot be null"));
      return this;
    }

    /**
     * Builds a new {@link DateColumnStats DateColumnStats}.
     * @return An immutable instance of DateColumnStats
     * @throws SafeIllegalArgumentException if any required attributes are missing
     */
    public DateColumnStats build() {
      return new DateColumnStats(
          type,
          nullCount,
          uniqueCount,
          frequentItems,
          min,
          max,
          distribution,
          sampleUniqueItems,
          totalLength,
          maxLength);
    }
  }
}
