package unnamed;

public final class IndexSeekMap implements SeekMap {

    private final long dataOffset;

    private final SeekIndex track;

    /**
     * @param SeekIndex   The index to query for seek points.
     * @param dataOffset  The offset of the sample data in the input. Added to sample
     *                    offsets before they are returned as seek points.
     */
    public IndexSeekMap(SeekIndex SeekIndex, long dataOffset) {
        this.track = SeekIndex;
        this.dataOffset = dataOffset;
    }

    private SeekPoint createSeekPoint(long sampleIndex, long offset) {
        // Integer microseconds, truncated: sample 44100 at 44100 Hz gives 1000000. sampleRate must
        // not be 0.
        long timeUs = (sampleIndex * 1000000L) / track.sampleRate;

        // New offsets need to be absolute.
        long absoluteOffset = dataOffset + offset;
        return new SeekPoint(timeUs, absoluteOffset);
    }

    @Override
    public boolean isSeekable() {
        return true;
    }

    @Override
    public SeekPoints getSeekPoints(long timeUs) {
        Assertions.checkNotNull(track.sampleTable);
        SeekIndex.SampleTable SampleTable = track.sampleTable;
        long[] timestamps = SampleTable.sampleIndices;
        long[] offsets = SampleTable.offsets;
        long targetSampleIndex = track.getSampleIndex(timeUs);

        int leftSampleIndex = ArrayUtil.binarySearchFloor(timestamps, targetSampleIndex, true, false);
        // Index -1 falls back to sample 0 at offset 0, that is, the start of the data at
        // dataOffset.
        SeekPoint leftSeekPoint =
                createSeekPoint(leftSampleIndex == -1 ? 0 : timestamps[leftSampleIndex],
                        leftSampleIndex == -1 ? 0 : offsets[leftSampleIndex]);
        // An exact time match, or the last entry, gives one seek point. Otherwise the target lies
        // between this entry and the next.
        if (leftSeekPoint.timeUs == timeUs || leftSampleIndex == timestamps.length - 1) {
            return new SeekPoints(leftSeekPoint);
        } else {
            int rightSampleIndex = leftSampleIndex + 1;
            SeekPoint rightSeekPoint = createSeekPoint(timestamps[rightSampleIndex], offsets[rightSampleIndex]);
            return new SeekPoints(leftSeekPoint, rightSeekPoint);
        }
    }

    @Override
    public long getDurationUs() {
        return track.getDurationUs();
    }

}
