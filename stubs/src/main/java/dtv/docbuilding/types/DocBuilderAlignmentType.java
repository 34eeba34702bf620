package dtv.docbuilding.types;
// Stand-in for the POS host's dtv.docbuilding.types.DocBuilderAlignmentType: alignment of a receipt row.

public enum DocBuilderAlignmentType {
    LEFT
}
