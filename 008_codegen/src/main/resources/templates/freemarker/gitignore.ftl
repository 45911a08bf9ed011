target/
*.class
*.log
.idea/
*.iml
.vscode/
.DS_Store
