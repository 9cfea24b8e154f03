package core.traction.sdk;

/** The labels of an item, as shown with it. */
public class LabelData {
}
