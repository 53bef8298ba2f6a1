/*
 * Holds an ordered list of histogram bins whose bounds are fixed when it is built. It counts how
 * many values, and roughly how many distinct values, land in each bin, then renders them as an
 * equal-height histogram. update routes each finite value to a bin and merge combines two sketches
 * bin by bin, both synchronized on the instance.
 */
package com.palantir.foundry.stats.aggregation.aggregates.v3;

import com.palantir.foundry.stats.api.EquiHeightHistogram;
import com.palantir.foundry.stats.api.EquiHeightHistogramBin;
import com.palantir.foundry.stats.util.BinaryDeserializer;
import com.palantir.foundry.stats.util.BinarySerializer;
import com.palantir.logsafe.exceptions.SafeRuntimeException;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

@JsonSerialize(using = BinarySerializer.class)
@JsonDeserialize(using = BinaryDeserializer.class)
public final class EquiHeightHistogramSketch implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<HistogramBinSketch> histogramBinSketches;

    public EquiHeightHistogramSketch(List<HistogramBinSketch> histogramBinSketches) {
        this.histogramBinSketches = histogramBinSketches;
    }

    public synchronized void update(double item) {
        if (Double.isFinite(item)) {
            for (HistogramBinSketch bin : histogramBinSketches) {
                // Bins are inclusive at both ends, so a value equal to a shared bound goes to the
                // earlier bin; values outside every bin are dropped.
                if (bin.contains(item)) {
                    bin.update(item);
                    break;
                }
            }
        }
    }

    public synchronized void merge(EquiHeightHistogramSketch other) {
        // Bins are paired by position, and each pair's merge throws unless the bounds match, so
        // both sketches need the same bin layout.
        for (int i = 0; i < histogramBinSketches.size(); i++) {
            histogramBinSketches.get(i).merge(other.histogramBinSketches.get(i));
        }
    }

    public EquiHeightHistogram toEquiHeightHistogram() {
        return EquiHeightHistogram.builder()
                .bins(toEquiHeightHistogramBins())
                .height(Double.toString(calculateEquiHeight()))
                .build();
    }

    private List<EquiHeightHistogramBin> toEquiHeightHistogramBins() {
        return histogramBinSketches.stream()
                .map(bin -> EquiHeightHistogramBin.builder()
                        .leftBound(Double.toString(bin.getLeftBound()))
                        .rightBound(Double.toString(bin.getRightBound()))
                        .ndv(Double.toString(bin.getNdv()))
                        .build())
                .collect(Collectors.toList());
    }

    List<HistogramBinSketch> getHistogramBinSketches() {
        return histogramBinSketches;
    }

    /**
     * The reported height is the largest bin count, not the mean: bins of 3, 5 and 4 elements give
     * 5.0. With no bins this throws.
     */
    private double calculateEquiHeight() {
        return histogramBinSketches.stream()
                .mapToDouble(HistogramBinSketch::getNumberOfElements)
                .max()
                .orElseThrow(() -> new SafeRuntimeException("Histogram does not contain bins."));
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        EquiHeightHistogramSketch that = (EquiHeightHistogramSketch) obj;
        return Objects.equals(histogramBinSketches, that.histogramBinSketches);
    }

    @Override
    public int hashCode() {
        return Objects.hash(histogramBinSketches);
    }
}
