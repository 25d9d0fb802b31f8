// Stand-in for the live-classroom SDK's document list; not the real library.
package com.baijiahulian.livecore.viewmodels.impl;

public class LPDocListViewModel {

    /** One page of a document: the document's id and the page's index in it. */
    public static class DocModel {
        public String docId;
        public int index;

        public DocModel(String docId, int index) {
            this.docId = docId;
            this.index = index;
        }
    }
}
