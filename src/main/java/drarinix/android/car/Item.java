package drarinix.android.car;

/** An entry of a list that holds records and the section headers between them. */
public interface Item {
    boolean isSection();
}
