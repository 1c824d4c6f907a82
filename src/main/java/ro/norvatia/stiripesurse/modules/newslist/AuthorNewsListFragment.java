package ro.norvatia.stiripesurse.modules.newslist;

/**
 * The news list of one author's stories (the first page).
 */
public class AuthorNewsListFragment extends NewsListFragment {

    public void loadData(int id) {
        // Page 0 asks for the first page; later pages are not loaded here.
        getDataMaster().getListingForAuthor(getListRunnable(), id, 0);
    }
}
