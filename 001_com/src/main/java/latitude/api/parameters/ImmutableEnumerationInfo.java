package latitude.api.parameters;

import com.google.errorprone.annotations.CanIgnoreReturnValue;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

import latitude.api.path.DatasetRid;

import org.immutables.value.Generated;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

@ParametersAreNonnullByDefault
@SuppressWarnings({"all"})
@CheckReturnValue
@Generated(from = "EnumerationInfo", generator = "Immutables")
@Immutable
final class ImmutableEnumerationInfo implements EnumerationInfo {
  private final DatasetRid datasetRid;
  private final String branch;
  private final String column;

  private ImmutableEnumerationInfo(
      DatasetRid datasetRid,
      String branch,
      String column) {
    this.datasetRid = Objects.requireNonNull(datasetRid, "datasetRid");
    this.branch = Objects.requireNonNull(branch, "branch");
    this.column = Objects.requireNonNull(column, "column");
  }

  private ImmutableEnumerationInfo(
      ImmutableEnumerationInfo original,
      DatasetRid datasetRid,
      String branch,
      String column) {
    this.datasetRid = datasetRid;
    this.branch = branch;
    this.column = column;
  }

  /**
   * @return The value of the {@code datasetRid} attribute
   */
  @JsonProperty("datasetRid")
  @Override
  public DatasetRid datasetRid() {
    return datasetRid;
  }

  /**
   * @return The value of the {@code branch} attribute
   */
  @JsonProperty("branch")
  @Override
  public String branch() {
    return branch;
  }

  /**
   * @return The value of the {@code column} attribute
   */
  @JsonProperty("column")
  @Override
  public String column() {
    return column;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link EnumerationInfo#datasetRid() datasetRid} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for datasetRid
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableEnumerationInfo withDatasetRid(DatasetRid value) {
    if (this.datasetRid == value) return this;
    DatasetRid newValue = Objects.requireNonNull(value, "datasetRid");
    return new ImmutableEnumerationInfo(this, newValue, this.branch, this.column);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link EnumerationInfo#branch() branch} attribute.
   * An equals check used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for branch
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableEnumerationInfo withBranch(String value) {
    String newValue = Objects.requireNonNull(value, "branch");
    if (this.branch.equals(newValue)) return this;
    return new ImmutableEnumerationInfo(this, this.datasetRid, newValue, this.column);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link EnumerationInfo#column() column} attribute.
   * An equals check used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for column
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableEnumerationInfo withColumn(String value) {
    String newValue = Objects.requireNonNull(value, "column");
    if (this.column.equals(newValue)) return this;
    return new ImmutableEnumerationInfo(this, this.datasetRid, this.branch, newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableEnumerationInfo} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableEnumerationInfo
        && equalTo((ImmutableEnumerationInfo) another);
  }

  private boolean equalTo(ImmutableEnumerationInfo another) {
    return datasetRid.equals(another.datasetRid)
        && branch.equals(another.branch)
        && column.equals(another.column);
  }

  /**
   * Computes a hash code from attributes: {@code datasetRid}, {@code branch}, {@code column}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + datasetRid.hashCode();
    h += (h << 5) + branch.hashCode();
    h += (h << 5) + column.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code EnumerationInfo} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "EnumerationInfo{"
        + "datasetRid=" + datasetRid
        + ", branch=" + branch
        + ", column=" + column
        + "}";
  }

  /**
   * Utility type used to correctly read immutable object from JSON representation.
   * @deprecated Do not use this type directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Deprecated
  @JsonDeserialize
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
  @Generated(from = "EnumerationInfo", generator = "Immutables")
  static final class Json implements EnumerationInfo {
    @Nullable DatasetRid datasetRid;
    @Nullable String branch;
    @Nullable String column;
    @JsonProperty("datasetRid")
    public void setDatasetRid(DatasetRid datasetRid) {
      this.datasetRid = datasetRid;
    }
    @JsonProperty("branch")
    public void setBranch(String branch) {
      this.branch = branch;
    }
    @JsonProperty("column")
    public void setColumn(String column) {
      this.column = column;
    }
    @Override
    public DatasetRid datasetRid() { throw new UnsupportedOperationException(); }
    @Override
    public String branch() { throw new UnsupportedOperationException(); }
    @Override
    public String column() { throw new UnsupportedOperationException(); }
  }

  /**
   * @param json A JSON-bindable data structure
   * @return An immutable value type
   * @deprecated Do not use this method directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static ImmutableEnumerationInfo fromJson(Json json) {
    EnumerationInfo.Builder builder = new EnumerationInfo.Builder();
    if (json.datasetRid != null) {
      builder.datasetRid(json.datasetRid);
    }
    if (json.branch != null) {
      builder.branch(json.branch);
    }
    if (json.column != null) {
      builder.column(json.column);
    }
    return builder.build();
  }

  /**
   * Creates an immutable copy of a {@link EnumerationInfo} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable EnumerationInfo instance
   */
  public static ImmutableEnumerationInfo copyOf(EnumerationInfo instance) {
    if (instance instanceof ImmutableEnumerationInfo) {
      return (ImmutableEnumerationInfo) instance;
    }
    return new EnumerationInfo.Builder()
        .from(instance)
        .build();
  }

  /**
   * Construct a new immutable {@code EnumerationInfo} instance.
   * @param datasetRid The value for the {@code datasetRid} attribute
   * @param branch The value for the {@code branch} attribute
   * @param column The value for the {@code column} attribute
   * @return An immutable EnumerationInfo instance
   */
  public static ImmutableEnumerationInfo of(DatasetRid datasetRid, String branch, String column) {
    return new ImmutableEnumerationInfo(datasetRid, branch, column);
  }

  /**
   * Builds instances of type {@link EnumerationInfo EnumerationInfo}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @Generated(from = "EnumerationInfo", generator = "Immutables")
  @NotThreadSafe
  public static class Builder {
    private static final long INIT_BIT_DATASET_RID = 0x1L;
    private static final long INIT_BIT_BRANCH = 0x2L;
    private static final long INIT_BIT_COLUMN = 0x4L;
    private long initBits = 0x7L;

    private @Nullable DatasetRid datasetRid;
    private @Nullable String branch;
    private @Nullable String column;

    /**
     * Creates a builder for {@link EnumerationInfo EnumerationInfo}.
     * <pre>
     * new EnumerationInfo.Builder()
     *    .datasetRid(latitude.api.path.DatasetRid) // required {@link EnumerationInfo#datasetRid() datasetRid}
     *    .branch(String) // required {@link EnumerationInfo#branch() branch}
     *    .column(String) // required {@link EnumerationInfo#column() column}
     *    .build();
     * </pre>
     */
    public Builder() {
      if (!(this instanceof EnumerationInfo.Builder)) {
        throw new UnsupportedOperationException("Use: new EnumerationInfo.Builder()");
      }
    }

    /**
     * Fill a builder with attribute values from the provided {@code EnumerationInfo} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final EnumerationInfo.Builder from(EnumerationInfo instance) {
      Objects.requireNonNull(instance, "instance");
      datasetRid(instance.datasetRid());
      branch(instance.branch());
      column(instance.column());
      return (EnumerationInfo.Builder) this;
    }

    /**
     * Initializes the value for the {@link EnumerationInfo#datasetRid() datasetRid} attribute.
     * @param datasetRid The value for datasetRid 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("datasetRid")
    @CanIgnoreReturnValue 
    public final EnumerationInfo.Builder datasetRid(DatasetRid datasetRid) {
      this.datasetRid = Objects.requireNonNull(datasetRid, "datasetRid");
      initBits &= ~INIT_BIT_DATASET_RID;
      return (EnumerationInfo.Builder) this;
    }

    /**
     * Initializes the value for the {@link EnumerationInfo#branch() branch} attribute.
     * @param branch The value for branch 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("branch")
    @CanIgnoreReturnValue 
    public final EnumerationInfo.Builder branch(String branch) {
      this.branch = Objects.requireNonNull(branch, "branch");
      initBits &= ~INIT_BIT_BRANCH;
      return (EnumerationInfo.Builder) this;
    }

    /**
     * Initializes the value for the {@link EnumerationInfo#column() column} attribute.
     * @param column The value for column 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("column")
    @CanIgnoreReturnValue 
    public final EnumerationInfo.Builder column(String column) {
      this.column = Objects.requireNonNull(column, "column");
      initBits &= ~INIT_BIT_COLUMN;
      return (EnumerationInfo.Builder) this;
    }

    /**
     * Builds a new {@link EnumerationInfo EnumerationInfo}.
     * @return An immutable instance of EnumerationInfo
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableEnumerationInfo build() {
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableEnumerationInfo(null, datasetRid, branch, column);
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_DATASET_RID) != 0) attributes.add("datasetRid");
      if ((initBits & INIT_BIT_BRANCH) != 0) attributes.add("branch");
      if ((initBits & INIT_BIT_COLUMN) != 0) attributes.add("column");
      return "Cannot build EnumerationInfo, some of required attributes are not set " + attributes;
    }
  }
}
