package com.lorrovio.biblebookmarkfree.bookmark;

import com.lorrovio.biblebookmarkfree.bookmark2.TagGroup;

import java.util.ArrayList;

/**
 * Flattened display order of the trees: each expanded node is followed directly by its visible
 * descendants.
 */
public class BookmarkList extends ArrayList<TagGroup> {

	// Remove all descendants shown below the node, the rest are shifted.  
	public int collapseAt(int position){
		int numNodesRemoved = 0;
		final TagGroup root = get(position);
  		// Expanded children are collapsed first, so exactly one row per direct child remains below
  		// the node. The method returns that child count.
  		for (int i = 0; i < root.getChildCount(); i++) {
  			numNodesRemoved++;
     	  	final TagGroup child = root.getChildAt(i);
     	  	if(child.isExpanded()) {
     	  		collapseAt(position + numNodesRemoved);
     	  	}
		}
		position++; // Does not remove itself.
		// Remove [fromIndex:toIndex)
		this.removeRange( position,position + numNodesRemoved);
		return numNodesRemoved;
	}
	
	// Insert all children of itself. Recursively expand if they have been expanded. 
	public int expandAt(int position){
		int numNodesInsertedBelow = 0;
		final TagGroup root = get(position);
		final ArrayList<TagGroup> children = root.getSortedChildren();
		
  		for(int i = 0; i < children.size(); i++) {
  			numNodesInsertedBelow++;
     	  	final TagGroup child = children.get(i);
     	  	// Indent the tag.  
     	  	child.setSortOrder(root.getSortOrder() + 1);
     	  	
     	  	// Each child goes in after the rows inserted so far, and its own expanded subtree
     	  	// follows it. Example: children A (expanded, 2 children) and B put A at +1, A's
     	  	// children at +2 and +3, B at +4, and the call returns 4.
     	  	this.add(position + numNodesInsertedBelow, child);
     	  	if(child.isExpanded()) {
     	  		numNodesInsertedBelow += expandAt(position + numNodesInsertedBelow);
     	  	} 
		}
		return numNodesInsertedBelow;
	}
	public String getTitleAt( int index ){
		return get(index).getName();
	}

	/**
	 * root1 is at row 0. root2 comes after all of root1's visible rows.
	 */
	public void reload(final TagGroup root1, final TagGroup root2){
		// Remove everything.
		this.clear();
		// Add the first root, expanding it if necessary.
		this.add(root1);
		if(root1.isExpanded()){
			this.expandAt(0);
		} 
		// Put tags at top level. Also expand if necessary.
		if(root2 != null){
			this.add(root2);
			if(root2.isExpanded()){
				this.expandAt(size()-1);
			}
		}
	}
	// Toggle the expanded status of the node at the position.
	public void toggleAt(int position){
		final TagGroup root = get(position);

		// Children keep their expanded flags when collapsed, so expanding again restores their
		// open subtrees.
		if(root.isExpanded()){
			collapseAt(position);
			root.setExpanded(false);
		} else {
			expandAt(position);
			root.setExpanded(true);
		}
	}
}
