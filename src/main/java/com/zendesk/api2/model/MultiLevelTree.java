package com.zendesk.api2.model;

import com.zendesk.util.CollectionUtils;
import com.zendesk.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a forest of TreeNodes from model titles split on "::"; a title without the separator
 * becomes a root leaf holding its model, others share root and inner nodes by title.
 */
public class MultiLevelTree<T extends MultiLevelModel> {

    /**
     * String which separates tree level from eachother
     */
    public static final String  TREE_LEVEL_SEPARATOR    = "::";

    public static final String DUMMY_LEAF_TITLE = " ";

    private int numberOfLevels;
    private List<TreeNode> treeNodeList;


    /**
     * The level count is computed from every non-null model, including ones later left out of the
     * tree by shouldIncludeInTree.
     */
    public MultiLevelTree(List<T> multiLevelModelList) {
        determineNumberOfLevels(multiLevelModelList);
        buildTree(multiLevelModelList);
    }

    /**
     * Recursively walks splitTitle from currentLevel, reusing an existing child with the same
     * title and attaching the model only at the last segment.
     */
    private void addChildNodes(TreeNode parent, T model, String[] splitTitle, int currentLevel) {
        // last level: add the leaf holding the model, a dummy title becomes an empty one
        if (currentLevel == splitTitle.length - 1) {
            String currentLevelTitle = (splitTitle[currentLevel].equals(DUMMY_LEAF_TITLE)) ? "" : splitTitle[currentLevel];
            TreeNode childNode = new TreeNode(currentLevelTitle, model, parent);
            parent.addChildNode(childNode);

            // if the parent node had own model to display in a tree, asign it to the new node as well
            // at the same time, delete the model from parent
            // so that model will appear only where it needs, in the leaf
            // two models for example: testHttps1 :: testHttps2, testHttps1 :: testHttps2 :: testHttps 3
            // result: [testHttps1, testHttps2, testHttps3], where testHttps2 has model attached
            if (parent.getData() != null) {
                parent.addChildNode(new TreeNode(parent.getTitle(), parent.getData(), parent));
                parent.setMultiLevelModel(null);
            }
        } else {
            TreeNode childNode = new TreeNode(splitTitle[currentLevel], null, parent);
            // contains relies on TreeNode.equals, which compares titles only, so an existing inner
            // node with this title is reused instead of duplicated.
            if (!parent.getChildNodes().contains(childNode)) {
                parent.addChildNode(childNode);
            } else {
                // The loop keeps the last child with a matching title; after the contains check
                // above there is normally only one.
                for (TreeNode treeNode: parent.getChildNodes()) {
                    if (treeNode.getTitle().equals(childNode.getTitle())) {
                        childNode = treeNode;
                    }
                }
            }

            // if the parent node had own model to display in a tree, asign it to the new node as well
            // at the same time, delete the model from parent
            // so that model will appear only where it needs, in the leaf
            // two models for example: testHttps1 :: testHttps2, testHttps1 :: testHttps2 :: testHttps 3
            // result: [testHttps1, testHttps2, testHttps3], where testHttps2 has model attached
            if (parent.getData() != null) {
                parent.addChildNode(new TreeNode(parent.getTitle(), parent.getData(), parent));
                parent.setMultiLevelModel(null);
            }
            // Recursion ends when currentLevel reaches the last index of splitTitle, so depth
            // equals the number of segments.
            addChildNodes(childNode, model, splitTitle, currentLevel + 1);
        }
    }

    /**
     * Appends all descendants depth-first in pre-order: each child comes before its own children.
     */
    private static <T extends MultiLevelModel> void addChildrenToList(MultiLevelTree<T>.TreeNode parent, List<MultiLevelTree<T>.TreeNode> treeNodeList) {
        if(parent.hasChildNodes()) {
            for(MultiLevelTree<T>.TreeNode childNode: parent.getChildNodes()) {
                treeNodeList.add(childNode);
                if(childNode.hasChildNodes()) {
                    addChildrenToList(childNode, treeNodeList);
                }
            }
        }
    }

    /**
     * Order of roots and children follows the order of the input list, since nodes are appended as
     * models are met.
     */
    private void buildTree(List<T> multiLevelModelList) {
        // reset tree
        treeNodeList = new ArrayList<>();
        // The tree is already reset before this return, so an empty or null list gives an empty
        // root list, not null.
        if(CollectionUtils.isEmpty(multiLevelModelList)) return;

        for (T multiLevelModel: multiLevelModelList) {
            if (multiLevelModel != null && multiLevelModel.shouldIncludeInTree()) {
                String title = multiLevelModel.getTitle();
                // getTitle is assumed non-null here; a null title throws, unlike
                // determineNumberOfLevels, which skips it.
                if (!title.contains(TREE_LEVEL_SEPARATOR)) {
                    TreeNode treeNode = new TreeNode(multiLevelModel.getTitle(), multiLevelModel);
                    treeNodeList.add(treeNode);
                } else {
                    // Dummy string is added to indicate for the algorithm that we have a tree level with name ''
                    if (title.lastIndexOf(TREE_LEVEL_SEPARATOR) == title.length() - 2) {
                        title = title + DUMMY_LEAF_TITLE;
                    }
                    String[] splitTitle = title.split(TREE_LEVEL_SEPARATOR);
                    // A title starting with the separator, e.g. "::b", gives an empty root title
                    // "".
                    TreeNode root = new TreeNode(splitTitle[0], null);

                    // Models without a separator are also roots, so a multi-level title can reuse
                    // a leaf root of the same title and grow children under it.
                    if (!treeNodeList.contains(root)) {
                        treeNodeList.add(root);
                    } else {
                        for (TreeNode treeNode : treeNodeList) {
                            if (treeNode.equals(root)) {
                                root = treeNode;
                            }
                        }
                    }
                    // Starts at level 1 because splitTitle[0] is the root itself.
                    addChildNodes(root, multiLevelModel, splitTitle, 1);
                }
            }
        }
    }

    /**
     * On a case-insensitive title match the node is added. With searchRecursive set, its children
     * are added only if they match too; without it, every descendant is added. Non-matching nodes
     * are still searched below.
     */
    private static <T extends MultiLevelModel> void checkTreeNodeForSearchQuery(MultiLevelTree<T>.TreeNode currentNode, List<MultiLevelTree<T>.TreeNode> macroTreeNodes, String searchQuery, boolean searchRecursive) {
        if(currentNode.getTitle().toLowerCase().contains(searchQuery.toLowerCase())) {
            macroTreeNodes.add(currentNode);
            if(searchRecursive) {
                for(MultiLevelTree<T>.TreeNode childNode: currentNode.getChildNodes()) {
                    checkTreeNodeForSearchQuery(childNode, macroTreeNodes, searchQuery, searchRecursive);
                }
            } else {
                addChildrenToList(currentNode, macroTreeNodes);
            }
        } else if(currentNode.hasChildNodes()) {
            for(MultiLevelTree<T>.TreeNode childNode: currentNode.getChildNodes()) {
                checkTreeNodeForSearchQuery(childNode, macroTreeNodes, searchQuery, searchRecursive);
            }
        }
    }

    /**
     * Levels for one title are separator count plus one, e.g. "a::b::c" gives 3; the result is the
     * maximum over all titles, 0 if none have length.
     */
    private void determineNumberOfLevels(List<T> multiLevelModelList) {
        if(CollectionUtils.isNotEmpty(multiLevelModelList)) {
            int levels = 0;
            for(T model: multiLevelModelList) {
                if(model != null) {
                    String title = model.getTitle();
                    if(StringUtils.hasLength(title)) {
                        int countLevels = 1;
                        int offset = 0;
                        while(offset != -1) {
                            offset = title.indexOf(TREE_LEVEL_SEPARATOR, offset);
                            if(offset != -1) {
                                countLevels++;
                                // Skipping past the whole separator means ":::" counts one
                                // separator, not two overlapping ones.
                                offset+=TREE_LEVEL_SEPARATOR.length();
                            }
                        }
                        if(countLevels > levels) {
                            levels = countLevels;
                        }
                    }
                }
            }
            numberOfLevels = levels;
        } else {
            numberOfLevels = 0;
        }
    }

    /**
     * Returns a list of titles belonging to given tree nodes
     */
    public static <T extends MultiLevelModel> List<String> getMultiLevelTreeNodeTitles(List<MultiLevelTree<T>.TreeNode> treeNodes) {
        List<String> treeNodeTitles = new ArrayList<>();
        if(CollectionUtils.isNotEmpty(treeNodes)) {
            for(MultiLevelTree<T>.TreeNode treeNode: treeNodes) {
                treeNodeTitles.add(treeNode.getTitle());
            }
        }
        return treeNodeTitles;
    }

    public int getNumberOfLevels() {
        return numberOfLevels;
    }

    /**
     * getter for the current list which is a root of hierarchical tree
     */
    public List<TreeNode> getRootNodeList() {
        return treeNodeList;
    }


    /**
     * Equality and hash use only the title, so nodes under different parents or with different
     * models compare equal.
     */
    public class TreeNode {
        private String title;
        private TreeNode parent;
        private List<TreeNode> childNodes;
        private T node;

        public TreeNode(String title, T node) {
            this(title, node, null);
        }

        public TreeNode(String title, T node, TreeNode parentNode) {
            this.title = title;
            this.node = node;
            this.parent = parentNode;
            this.childNodes = new ArrayList<TreeNode>();
        }

        public void addChildNode(TreeNode node) {
            childNodes.add(node);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o){
                return true;
            }
            if (o == null || getClass() != o.getClass()){
                return false;
            }

            TreeNode treeNode = (TreeNode) o;

            return title.equals(treeNode.getTitle());
        }

        public List<TreeNode> getChildNodes() {
            return childNodes;
        }

        /**
         * getter for related multi level model in this node
         */
        public T getData() {
            return node;
        }

        public TreeNode getParent() {
            return parent;
        }

        public String getTitle() {
            return title;
        }

        public boolean hasChildNodes() {
            return CollectionUtils.isNotEmpty(childNodes);
        }

        public boolean hasParent() {
            return parent != null;
        }

        @Override
        public int hashCode() {
            return title.hashCode();
        }

        /**
         * setter for related multi level model in this node
         */
        public void setMultiLevelModel(T node) {
            this.node = node;
        }
    }


    public static <T extends MultiLevelModel> void filterMultiLevelMacroList(List<MultiLevelTree<T>.TreeNode> macroTreeList, List<MultiLevelTree<T>.TreeNode> filteredTreeNodes, String searchQuery) {
        filterMultiLevelMacroList(macroTreeList, filteredTreeNodes, searchQuery, true);
    }

    /**
     * Results are appended to filteredTreeNodes, so the caller owns clearing it between searches;
     * a node can be added more than once if it matches in several passes.
     */
    public static <T extends MultiLevelModel> void filterMultiLevelMacroList(List<MultiLevelTree<T>.TreeNode> macroTreeList, List<MultiLevelTree<T>.TreeNode> filteredTreeNodes, String searchQuery, boolean searchRecursive) {
        for(MultiLevelTree<T>.TreeNode currentNode: macroTreeList) {
            checkTreeNodeForSearchQuery(currentNode, filteredTreeNodes, searchQuery, searchRecursive);
        }
    }

}
