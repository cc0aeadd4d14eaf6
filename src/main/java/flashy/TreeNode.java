package flashy;

import java.util.ArrayList;

public class TreeNode {
   private double width;
   private double length;
   private ArrayList children;
   private Vector3 node;
   private double depth;
   private TreeNode parent;

   public double getLength() {
      return this.length;
   }

   public void setLength(double length) {
      this.length = length;
   }

   public void setDepth(double depth) {
      this.depth = depth;
   }

   public TreeNode getParent() {
      return this.parent;
   }

   public void setParent(TreeNode parent) {
      this.parent = parent;
   }

   public TreeNode(Vector3 node, TreeNode parent, ArrayList children, double length, double width, double depth) {
      this.node = node;
      this.parent = parent;
      this.children = children;
      this.length = length;
      this.width = width;
      this.depth = depth;
   }

   public void setWidth(double width) {
      this.width = width;
   }

   public double getWidth() {
      return this.width;
   }

   public Vector3 getNode() {
      return this.node;
   }

   public void setNode(Vector3 node) {
      this.node = node;
   }

   public void setChildren(ArrayList children) {
      this.children = children;
   }

   public ArrayList getChildren() {
      return this.children;
   }

   public double getDepth() {
      return this.depth;
   }
}
