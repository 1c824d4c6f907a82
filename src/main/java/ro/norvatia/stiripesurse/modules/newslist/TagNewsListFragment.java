package ro.norvatia.stiripesurse.modules.newslist;

/**
 * The news list of the stories of one tag.
 */
public class TagNewsListFragment extends NewsListFragment {

    public void loadData(int id, String name) {
        // Unlike the other listings, this one is asked for with no page.
        getDataMaster().getTagListing(getListRunnable(), id, name);
    }
}
