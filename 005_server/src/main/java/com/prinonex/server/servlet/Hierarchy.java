/*
 * Builds parent links from two parallel lists, where parents.get(i) is the parent of keys.get(i).
 * From those links it derives each key's root-to-key path, its depth and a depth-first ordering of
 * the keys. Every public query first calls linkNodes, which fills the shared nodes map with a node
 * for each key and each named parent. Ordering then walks out recursively from keys whose parent
 * is missing or is not itself a key.
 */
package com.prinonex.server.servlet;

import com.prinonex.common.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Класс, через который можно получить упорядоченную иерархию.
 * Для этого структура уровней в виде ID1, Parent_ID2 передаётся в конструктор двумя списками (ключи и родители),
 * а обрабатывается через getOrderedKeys().
 *
 * Данный класс не проверяет наличие зацикленности
 *
 */
public class Hierarchy<T> {
    /**
     * Holds one node per value seen, keyed by value; it is kept across calls, so later queries
     * reuse the same nodes.
     */
    private Map    nodes;
    private List<T> keys;
    private List<T> parents;

    public Hierarchy(List<T> keys, List<T> parents) {
        this.keys = keys;
        this.parents = parents;
        this.nodes = new HashMap();
    }

    public List<List<T>> getPaths() {
        Map map = linkNodes();
        List list = new ArrayList();
        for (T key : keys) {
            // Never null, since linkNodes made a node for every key. With 202 under 203 under 1,
            // the path is [1, 203, 202].
            list.add(((TreeNode)map.get(key)).getPath());
        }
        return list;
    }

    public List<Integer> getDepths() {
        Map map = linkNodes();
        List list = new ArrayList();
        for (T key : keys) {
            // Depth counts the key itself, so a root is 1 and 202 in that chain is 3.
            list.add(((TreeNode)map.get(key)).countDepth(1));
        }
        return list;
    }
    
    public List<T> getOrderedKeys() {
        Map  map    = linkNodes();
        List<T> list = new ArrayList<T>();
        for (T key : keys) {
            TreeNode node = (TreeNode)map.get(key);
            // In main, 203 is a root because 1 is not a key, giving [203, 202]; 201 and 204 name
            // each other as parent and are never reached.
            if (node.parent == null || !keys.contains(node.parent.value)) {
                list.add(key);
                addDescendants(list, key);
            }
        }
        return list;
    }

    /**
     * Relies on nodes already linked by the caller. It scans every key in list order for each
     * parent, so siblings keep their input order.
     */
    private void addDescendants(List<T> orderedKeys, T pkey) {
        for (int i = 0; i < keys.size(); i++) {
            T ckey = keys.get(i);
            TreeNode node = (TreeNode)nodes.get(ckey);
            if (node.parent != null && Utils.checkEquals(node.parent.value, pkey)) {
                orderedKeys.add(ckey);
                addDescendants(orderedKeys, ckey);
            }
        }
    }

    private Map linkNodes() {
        for (int i = 0; i < keys.size(); i++) {
            T key  = keys.get(i);
            // parents must be at least as long as keys; a null parent leaves the node unlinked.
            T pkey = parents.get(i);
            TreeNode parent = null;
            if (pkey != null) {
                parent = (TreeNode)nodes.get(pkey);
                if (parent == null) {
                    // A parent that is not a key still gets a node with no parent of its own, so
                    // it ends the chains above it.
                    parent = new TreeNode(pkey, null);
                    nodes.put(pkey, parent);
                }
            }

            TreeNode node = (TreeNode)nodes.get(key);
            if (node == null) {
                node = new TreeNode(key, null);
                nodes.put(key, node);
            }

            if (parent != null)
                node.setParent(parent);
        }
        return nodes;
    }


    private class TreeNode {
        private T        value;
        private TreeNode parent;

        public TreeNode(Object value, TreeNode parent) {
            this.value  = (T)value;
            this.parent = parent;
        }

        public T getValue() {
            return value;
        }

        public void setValue(T value) {
            this.value = value;
        }

        public TreeNode getParent() {
            return parent;
        }

        public void setParent(TreeNode parent) {
            this.parent = parent;
        }

        public List<T> getPath() {
            return getPath(0);
        }

        // Recursion depth is capped at 100 levels
        public List<T> getPath(final int ind) {
            if (ind >= 100)
                return Utils.createList(getValue());

            else if (parent != null) {
                // Copies the parent's root-first path and appends this value, so the root stays
                // first.
                List<T> list = new ArrayList(parent.getPath(ind + 1));
                list.add(getValue());
                return list;
            }
            return Utils.createList(getValue());
        }

        public int countDepth(final int level) {
            if (parent == null || level >= 100)
                return level;
            else
                return parent.countDepth(level + 1);
        }

        @Override
        public String toString() {
            return Utils.getString(getPath());
        }
    }

    public static void main(String args[]) {
		List keys = new ArrayList();
		keys.add("201");
		keys.add("202");
		keys.add("203");
		keys.add("204");
		
		List parents = new ArrayList();
		parents.add("204");
		parents.add("203");
		parents.add("1");
		parents.add("201");

        Hierarchy hierarchy = new Hierarchy(keys, parents);
        hierarchy.getOrderedKeys();
	}
}
