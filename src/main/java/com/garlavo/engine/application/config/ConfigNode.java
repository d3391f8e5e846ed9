package com.garlavo.engine.application.config;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

/**
 * A node in a tree of menu configuration, linked both to its parent and to its children.
 */
public interface ConfigNode extends Serializable {

	/**
	 * Represents the different types of existing config nodes.
	 */
	public static enum NodeType {
		MENU("menu"),

		MENUITEM("menuitem"),

		SEPARATOR("separator");

		public final String tag;

		NodeType(String tag) {
			this.tag = tag;
		}
	}

	public static interface Property extends Serializable {

		public String getName();

		public String getValue();
	}

	/**
	 * Identifier getter.
	 * 
	 * @return the identifier of this node
	 */
	public String getName();

	/**
	 * Label getter.
	 * 
	 * @return the label of this node
	 */
	public String getLabel();

	public Property getAttribute();

	public String getType();

	public NodeType getConfiguration();

	public ConfigNode getParent();

	public ConfigNode getRoot();

	public List<ConfigNode> getChildren();

	public String getChildByName(String key);

	public final class NodeUtils {

		/**
		 * Finds the node under source at the same path of names as target, walking up to target's
		 * root and back down level by level. Sibling names are compared without parents, and the
		 * first sibling with an equal name wins.
		 */
		public static ConfigNode find(final ConfigNode source, final ConfigNode target) {
			if (target == null) {
				return null;// we can't find a matching node for null
			}
			ConfigNode parentNode = target.getParent();
			if (parentNode == null) {
				return source;// the target is a root node, the source matches it
			}
			parentNode = find(source, parentNode);
			if (parentNode == null) {
				return null;// no parent node found, can't find a matching node
			}
			List<ConfigNode> siblings = parentNode.getChildren();
			if (siblings == null) {
				return null;// no children node found, can't find a matching
							// node
			}
			for (ConfigNode result : siblings) {
				if (matches(result, target, false)) {
					return result;
				}
			}
			return null;
		}
		
		/**
		 * Depth-first, pre-order search that returns the first descendant whose name equals name;
		 * source itself is not checked. A null name matches a child whose name is null.
		 */
		public static ConfigNode findById(final ConfigNode source, final String name) {
			if (source == null) {
				return null;
			}
			List<ConfigNode> children = source.getChildren();
			if (children == null) {
				return null;
			}
			for (ConfigNode child : children) {
				if (child == null) {
					continue;
				}
				String currentName = child.getName();
				if (currentName != null ? currentName.equals(name) : name == null) {
					return child;
				}
				ConfigNode result = findById(child, name);
				if (result != null) {
					return result;
				}
			}
			return null;
		}

		public static boolean nodesEqual(final ConfigNode a, final ConfigNode b) {
			return matches(a, b, true);
		}

		/**
		 * Names are equal when both are null or equal by equals(). With compareParents set,
		 * parents must match recursively up to the root, and two null parents count as a match.
		 */
		public static boolean matches(final ConfigNode a, final ConfigNode b,
				final boolean compareParents) {
			// any object is equal to itself
			if (a == b) {
				return true;
			}
			// if one of the nodes is null there is no match
			if (a == null || b == null) {
				return false;
			}
			String aName = a.getName();
			String bName = b.getName();
			// if both names are null or both names are the same, the nodes match
			// if their parents match
			boolean result = aName != null ? aName.equals(bName) : (bName == null);
			if (result && compareParents) {
				ConfigNode parentA = a.getParent();
				ConfigNode parentB = b.getParent();
				// The identity check also stops the recursion once both sides reach the same
				// ancestor.
				if (parentA != parentB) {
					result = matches(parentA, parentB, true);
				}
			}
			return result;
		}
	}
}
